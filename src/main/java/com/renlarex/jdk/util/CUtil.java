package com.renlarex.jdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Debug;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class CUtil
{
  private final static String TAG = "JFilter"; 
   
  public static void TimeLock(Activity ct, int year, int month, int day)
  {
    Date date = new Date(System.currentTimeMillis());
    // The deprecated Date constructor takes the year minus 1900 and a zero-based month, e.g. 2 for
    // March.
    Date repairDate = new Date(year-1900, month-1, day);
    // The lock also fires on the expiry day itself, from midnight local time.
    if (!date.before(repairDate))
    {
      String str = "expired at " + repairDate.toLocaleString();
      Toast.makeText(ct, str, Toast.LENGTH_LONG).show();
      Log.e(TAG, "time locked!!");
      ct.finish();
    }
    
  }
  
  
  /**
   * Logs every feature and shared library name as a side effect; beyond that it only returns
   * ct.getPackageManager().
   */
  public static PackageManager GetPackageManager(Context ct)
  {
    // Gets a PackageManager instance
    PackageManager pm = ct.getPackageManager();
    
    // search for features that are available on the current device
    FeatureInfo[] fList = pm.getSystemAvailableFeatures();
    
    Log.i(TAG, "FeatureInfo ---------------------");
    for(FeatureInfo f : fList)
    {
      Log.i(TAG, "\t" + f.toString());    
    }
    
    // Search for all available SharedLibrary
    String[] libList = pm.getSystemSharedLibraryNames();
    
    Log.i(TAG, "SharedLibrary ---------------------");
    for(String s : libList)
    {
      Log.i(TAG, "\t" + s);
    }
    
    return pm;
    
  }
    
  public static DisplayMetrics GetDisplayMetrics(Activity ct)
  {
    DisplayMetrics mt = new DisplayMetrics();
    ct.getWindowManager().getDefaultDisplay().getMetrics(mt);
    Log.i(TAG, "Display Info ---------------------");
    Log.i(TAG, ": " + mt);
    return mt;
  }
  
  public static void PrintMemoryInfo()
  {
    // 동적으로 할당된 메모리의 size
    long allocated_native = Debug.getNativeHeapAllocatedSize();
    // 전체 native heap 의 size
    long total_native = Debug.getNativeHeapSize();
    // 사용 안되는 메모리 (할당된 메모리중에 참조되지 않은 메모리의 size)
    long free_native = Debug.getNativeHeapFreeSize();

    // totalMemory is the heap reserved so far, less its free part is what is used; maxMemory is
    // the limit it can grow to.
    long allocated_runtime = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    long free_runtime = Runtime.getRuntime().freeMemory();
    long total_runtime = Runtime.getRuntime().maxMemory();

    Log.i(TAG, String.format("    native  total(%d KB) used(%d KB) free(%d KB)", 
        total_native/1024, allocated_native/1024, free_native/1024));
    Log.i(TAG, String.format("    runtime total(%d KB) used(%d KB) free(%d KB)", 
        total_runtime/1024, allocated_runtime/1024, free_runtime/1024));
  }
  
  /**
   * The capture covers the whole root view, not just view. Returns false when nothing was
   * written: the view is not laid out yet, or the file cannot be written.
   */
  public static boolean ViewScreenCapture(View view, String file_name)
  {
    // create bitmap screen capture
    
    View rootview = view.getRootView();
    
    rootview.setDrawingCacheEnabled(true);
    // Capturing the drawing cache like this gives null if the view has not been laid out.
    Bitmap bm = rootview.getDrawingCache();
    if (bm == null)
    {
      return false;
    }
    
    boolean saved = false;
    FileOutputStream out = null;
    try
    {
      out = new FileOutputStream(file_name);
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (out != null)
      {
        // Runs only when the stream opened; an open failure is printed, nothing is written and
        // false is returned.
        saved = bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
        try
        {
          out.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
          saved = false;
        }
      }
    }
    return saved;
  }
  
  public static void ViewAnimation_AppearedShow(Context ctx, View view)
  {
    Animation ani = new AlphaAnimation(0.0f, 1.0f);
    ani.setDuration(1000);
    // The view returns to its own alpha after the one-second fade-in.
    ani.setFillAfter(false);
    if (view != null)
    {
      view.startAnimation(ani);
    }
  }
  
  @SuppressWarnings("unused")
  private void Example_SetAnimation(Context ctx, View view)
  {
    Animation ani = AnimationUtils.loadAnimation(ctx, android.R.anim.slide_in_left);
    view.setAnimation(ani);                   
    ani.start();  
  }
}
