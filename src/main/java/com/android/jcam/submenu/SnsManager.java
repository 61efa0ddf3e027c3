/*
 * Builds and checks the share intent for each SnsMenu id, and keeps the user's priority order of
 * share targets as a space-separated list of ids in AppSettings. getIntentById picks a builder by
 * id; each builder starts from the same generic image send intent from getShareIntent and then
 * restricts it to one package or one activity. isSnsAvailable asks the package manager whether
 * that intent resolves. getSnsList, setSnsList and sortbySelectedIndex read, write and reorder the
 * saved priority order.
 */
package com.android.jcam.submenu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.android.jcam.AppSettings;
import com.android.jcam.ui.ImageMenuItem;

import java.util.ArrayList;
import java.util.List;

public class SnsManager {

    private static final String TAG = "SnsManager";
    private static String SHARE_MIME_TYPE = "image/jpeg";
    private static String SHARE_TEXT = "Content to share !@#$%";
    private static String SHARE_SUBJECT = "Title of the post !@#$%";

    /**
     * Parses the stored string back into ids, so "3 0 1" gives [3, 0, 1]; a null or empty string
     * gives an empty list, never null. A token that is not an integer, including the empty token
     * between two adjacent spaces, makes parseInt throw NumberFormatException.
     */
    public static ArrayList<Integer> getSnsList(Context context, ImageMenuItem[] menuItems) {
        ArrayList<Integer> snsList = new ArrayList<Integer>();
        String favorite = AppSettings.readSnsList(context, convertItemsToString(menuItems));

        if (favorite != null && favorite.length() > 0) {
            String[] favoriteArray = favorite.split(" ");
            for (int i = 0; i < favoriteArray.length; i++) {
                snsList.add(Integer.parseInt(favoriteArray[i]));
            }
        }
        return snsList;
    }

    /**
     * Saves the ids in array order, so the first item has the highest priority.
     */
    public static void setSnsList(Context context, ImageMenuItem[] snsList) {
        String favorite = convertItemsToString(snsList);
        AppSettings.writeSnsList(context, favorite);
        return;
    }

    // Moves the selected item to the front, shifting the preceding ones back
    public static ImageMenuItem[] sortbySelectedIndex(ImageMenuItem[] snsList, int selectedIndex) {
        ImageMenuItem selectedItem = snsList[selectedIndex];

        for (int i = selectedIndex; i > 0; i--) {
            snsList[i] = snsList[i - 1];
        }
        snsList[0] = selectedItem;
        return snsList;
    }

    private static String convertItemsToString(ImageMenuItem[] items) {
        // For ids 0, 1 and 2 the result is "0 1 2"; an empty array yields an empty string.
        String favorite = "";

        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                favorite += " ";
            }
            favorite += Integer.toString(items[i].mId);
        }

        return favorite;
    }

    public static boolean isSnsAvailable(Context ctx, int snsId) {
        // The URI is null because only resolution matters here; the action, type, package and
        // component decide whether an activity matches.
        Intent intent = getIntentById(ctx, snsId, null);
        return isIntentAvailable(ctx, intent);
    }

    /**
     * True when at least one activity accepts the intent under MATCH_DEFAULT_ONLY, which limits
     * matches to activities that declare the default category; a null intent is reported as
     * unavailable.
     */
    public static boolean isIntentAvailable(Context ctx, Intent intent) {
        boolean isIntentSafe = false;
        if (intent != null) {
            final PackageManager packageManager = ctx.getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                isIntentSafe = true;
            }
        }
        return isIntentSafe;
    }

    public static Intent getIntentById(Context context, int snsId, Uri shareUri) {
        Intent intent = null;

        // Ids without a case, including SnsMenu.SNS_MORE, leave intent null, which
        // isIntentAvailable treats as not installed.
        switch (snsId) {
            case SnsMenu.SNS_SHARE:
                intent = getShareIntent(shareUri);
                break;

            case SnsMenu.SNS_FACEBOOK:
                intent = getFacebookIntent(context, shareUri);
                break;

            case SnsMenu.SNS_INSTAGRAM:
                intent = getInstagramIntent(shareUri);
                break;

            case SnsMenu.SNS_WHATSAPP:
                intent = getWhatsAppIntent(shareUri);
                break;

            case SnsMenu.SNS_FACEBOOK_MESSENGER:
                intent = getFacebookMessengerIntent(shareUri);
                break;

            case SnsMenu.SNS_WECHAT:
                intent = getWechatIntent(shareUri);
                break;

            case SnsMenu.SNS_QQ:
                intent = getQqIntent(shareUri);
                break;

            case SnsMenu.SNS_QQ_I:
                intent = getQqiIntent(shareUri);
                break;

            case SnsMenu.SNS_QZONE:
                intent = getQzoneIntent(shareUri);
                break;

            case SnsMenu.SNS_SNAPCHAT:
                intent = getSnapChatIntent(shareUri);
                break;

            case SnsMenu.SNS_LINE:
                intent = getLineIntent(shareUri);
                break;

            case SnsMenu.SNS_KAKAOTALK:
                intent = getKakaoTalkIntent(shareUri);
                break;
        }

        return intent;
    }

    public static Intent getFacebookIntent(Context context, Uri shareUri) {
        Intent intent = getShareIntent(shareUri);
        // setPackage restricts resolution to the one named package while still letting that
        // package choose which of its activities handles the send.
        intent.setPackage("com.facebook.katana");
        return intent;
    }

    public static Intent getFacebookMessengerIntent(Uri shareUri) {
        Intent intent = getShareIntent(shareUri);
        intent.setPackage("com.facebook.orca");
        return intent;
    }

    public static Intent getInstagramIntent(Uri shareUri) {
        Intent intent = getShareIntent(shareUri);
        intent.setPackage("com.instagram.android");
        return intent;
    }

    public static Intent getWhatsAppIntent(Uri shareUri) {
        Intent intent = getShareIntent(shareUri);
        intent.setPackage("com.whatsapp");
        return intent;
    }

    public static Intent getWechatIntent(Uri shareUri) {
        Intent intent = getShareIntent(shareUri);
        // An explicit component names one activity class, so this target counts as available only
        // if that exact class resolves, not merely its package.
        ComponentName component = new ComponentName("com.tencent.mm",
                "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        intent.setComponent(component);
        return intent;
    }

    public static Intent getQqIntent(Uri shareUri) {
        Intent intent = getShareIntent(shareUri);
        ComponentName component = new ComponentName("com.tencent.qqlite",
                "com.tencent.mobileqq.activity.JumpActivity");
        intent.setComponent(component);
        return intent;
    }

    public static Intent getQqiIntent(Uri shareUri) {
        Intent intent = getShareIntent(shareUri);
        ComponentName component = new ComponentName("com.tencent.mobileqqi",
                "com.tencent.mobileqq.activity.SplashActivity");
        intent.setComponent(component);
        return intent;
    }

    private static Intent getQzoneIntent(Uri shareUri) {
        Intent intent = getShareIntent(shareUri);
        intent.setPackage("com.qzone");
        return intent;
    }

    private static Intent getSnapChatIntent(Uri shareUri) {
        Intent intent = getShareIntent(shareUri);
        intent.setPackage("com.snapchat.android");
        return intent;
    }

    private static Intent getLineIntent(Uri shareUri) {
        Intent intent = getShareIntent(shareUri);
        intent.setPackage("jp.naver.line.android");
        return intent;
    }

    private static Intent getKakaoTalkIntent(Uri shareUri) {
        Intent intent = getShareIntent(shareUri);
        intent.setPackage("com.kakao.talk");
        return intent;
    }

    public static Intent getShareIntent(Uri shareUri) {
        // Every target shares this base: a single JPEG image passed as EXTRA_STREAM.
        // FLAG_ACTIVITY_NEW_TASK starts the receiver in its own task, and
        // FLAG_GRANT_READ_URI_PERMISSION lets the receiver read the content URI.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(SHARE_MIME_TYPE);
        intent.putExtra(Intent.EXTRA_STREAM, shareUri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

}
