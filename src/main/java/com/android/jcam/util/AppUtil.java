/*
 * Static helpers for sharing a file through a FileProvider URI, ending the app's own process on
 * heavy heap use, bitmap and ImageView adjustments, SIM, network and locale queries, opening URLs,
 * toasts and MD5 hex digests. The helpers share only the log tag. isKorean combines the SIM
 * country from getCountryIso with getSystemLanguage, while isKoreanTight checks the SIM country
 * alone.
 */
package com.android.jcam.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.jcam.AppContants;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class AppUtil {
	private static final String TAG = "AppUtil";
	
	/**
	 * The authority is the application package name plus ".fileprovider", so a matching
	 * FileProvider must be declared and the file must lie in one of its configured paths, or
	 * getUriForFile throws.
	 */
	public static Uri getShareUri(Context con, File f) {
		return FileProvider.getUriForFile(con, con.getApplicationContext().getPackageName() + ".fileprovider", f);		
	}
	
	/**
	 * Used heap is total minus free. The process is killed when that passes 70% of the maximum
	 * heap, about 179 MB for a 256 MB limit, or whenever AppContants.WARNING_LOW_MEMORY is set. In
	 * that case the call never returns.
	 */
	public static void processKillLowMemory() {
		Log.d(TAG,"processKillLowMemory");
		
		final long  maxMemory  = Runtime.getRuntime().maxMemory();
		final long	totalMemory = Runtime.getRuntime().totalMemory();
		final long	allocMemory = totalMemory - Runtime.getRuntime().freeMemory();
		Log.d(TAG,"maxMemory:" + maxMemory + ", totalMemory:" + totalMemory + ", allocMemory:" + allocMemory);
		
		if (AppContants.WARNING_LOW_MEMORY || (allocMemory > (maxMemory*0.7f)) ) {
			Log.e(TAG,"low memory, process kill");				
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * The stroke is one fifteenth of the shorter side and is centered on the bitmap's edges, so
	 * half of it is clipped: a 300x450 bitmap gets a 20 px stroke with about 10 px showing.
	 * Immutable bitmaps are skipped because a Canvas cannot draw into them.
	 */
	public static void drawBorder(Bitmap b) {
        if (b == null || b.isMutable() == false) {
            return;
        }

        int border = Math.min(b.getWidth(), b.getHeight()) / 15;

        Canvas c = new Canvas(b);
        Paint p = new Paint();
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(border);
        p.setColor(0xFF8E8E8E);
        p.setAntiAlias(true);

        c.drawRect(0, 0, b.getWidth(), b.getHeight(), p);
    }

    /**
     * Resizes the height to match the drawable's aspect at the current width, e.g. width 1080 with
     * a 400x300 drawable gives 810. With no usable intrinsic size it uses 0.6 of the width (648).
     * Nothing happens until layout has given the view a positive width.
     */
    public static void makeFitRatioImageView(ImageView v) {
        if (v == null) {
            return;
        }
        int width = v.getWidth();
        if (width <= 0) {
            return;
        }
        // drawable 크기를 알 수 없을 때 사용하는 기본 비율.
        float default_ratio = 0.6f;
        int new_height = (int) (width * default_ratio);
        Drawable d = v.getDrawable();
        if (d != null) {
            int image_width = d.getIntrinsicWidth();
            int image_height = d.getIntrinsicHeight();

            if (image_width > 0 && image_height > 0) {
                new_height = width * image_height / image_width;
                Log.e("NativeDialog","new ratio = " + (float)image_height/image_width);
            }
        }

        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.height = new_height;
        v.setLayoutParams(lp);
    }

	public static String getCountryIso(Context con) {		
		TelephonyManager tm = (TelephonyManager)con.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimCountryIso();
	}
		
	public static String getNetworkCountryIso(Context con) {
		TelephonyManager tm = (TelephonyManager)con.getSystemService(Context.TELEPHONY_SERVICE);		
		return tm.getNetworkCountryIso();
	}
	
	public static String getOperatorName(Context con) {
		TelephonyManager tm = (TelephonyManager)con.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getNetworkOperatorName();
	}
	
	public static boolean getRoamingState(Context con) {
		TelephonyManager tm = (TelephonyManager)con.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.isNetworkRoaming();
	}
	
	/**
	 * Only ko, en, ja, zh and in pass through; every other language is reported as "en".
	 */
	public static String getLanguage(Context con) {
		String strLang = con.getResources().getConfiguration().locale.getLanguage();
		if(strLang.equals(Locale.KOREAN.toString())) {
			Log.d(TAG, "System language is KOREAN.");
		} else if(strLang.equals(Locale.ENGLISH.toString())) {
			Log.d(TAG, "System language is ENGLISH.");
		} else if(strLang.equals(Locale.JAPANESE.toString())) {
			Log.d(TAG, "System language is JAPANESE.");
		} else if(strLang.equals(Locale.CHINESE.toString())) {
			Log.d(TAG, "System language is CHINESS.");
		} else if(strLang.equals("in")) {
			Log.d(TAG, "System language is INDONESIAN.");
		} else {
			Log.d(TAG, "System language is other. set default(en)");
			strLang = "en";
		}
		
		return strLang;
	}
	
	public static String getSystemLanguage(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}
	
	public static boolean isKoreanLanguage(Context context) {
		String strKorean = "ko";
		Locale locale = context.getResources().getConfiguration().locale;
		String strLanguage = locale.getLanguage();
		if(strKorean.equalsIgnoreCase(strLanguage)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Either a SIM country of "kr" in any case or a Korean system language is enough.
	 */
	public static boolean isKorean(Context context) {
		boolean isKorea = false;
		
		String mcc_country = getCountryIso(context);
		String lang = getSystemLanguage(context);
		if( ("kr".compareToIgnoreCase(mcc_country) == 0) || 
			(lang != null && lang.equals(Locale.KOREAN.toString()) )) {
			isKorea = true;
		}
		
		return isKorea;
	}
	
	public static boolean isKoreanTight(Context con) {		
		String mcc_country = AppUtil.getCountryIso(con);		
		
		boolean isKoreaMcc = false;
		if("kr".compareToIgnoreCase(mcc_country) == 0) {
			isKoreaMcc = true;
		}
		
		return isKoreaMcc;
	}	
	
	public static void openUrl(Activity activity, int urlStringId) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(urlStringId)));
		activity.startActivity(i);
	}
	
	/**
	 * Formats with args only when some are given, then shows the text as a short toast.
	 */
	public static void showToast(Context con, int strId, Object... args) {		
		String str = "";		
		if(args!= null && args.length > 0){
			str = con.getResources().getString(strId, args);
		}else {
			str = con.getResources().getString(strId);
		}
		showToast(con, str);		
	}
	
	public static void showToast(Context con, String str) {
		Toast.makeText(con, str, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Digests the string's bytes in the platform default charset and writes each byte as two
	 * lowercase hex digits, zero-padding values below 0x10, which gives 32 characters. An empty
	 * string comes back only if MD5 is unavailable.
	 */
	public static final String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            
            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
            
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
