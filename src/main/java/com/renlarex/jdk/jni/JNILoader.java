/*
 * Loads native libraries once per process and records which ones loaded, so callers can check by
 * name later. The first loadLibrary call builds the single instance, whose constructor tries each
 * name in turn; a failed load is logged and skipped.
 */
package com.renlarex.jdk.jni;

import android.util.Log;

import java.util.ArrayList;

public class JNILoader 
{ 
  private static JNILoader mInstance = null;
  private static ArrayList<String> mLoadedLibrary = new ArrayList<String>();
  
  private final String TAG = "JNILoader";
  
  private JNILoader(String[] lib_name)
  {
    mLoadedLibrary.clear();
    
    for(String str : lib_name)
    {
      try
      {
        System.loadLibrary(str);
        // Recorded only after a successful load, so isLoaded reports loaded libraries.
        mLoadedLibrary.add(str);
      }
      catch (SecurityException se)
      {
        Log.e(TAG, "SecurityException" + se);
      }
      catch (UnsatisfiedLinkError ule)
      {
        Log.e(TAG, "UnsatisfiedLinkError" + ule);
      }
    }
  }
  
  public static JNILoader loadLibrary(String[] lib_name) 
  {
    // Only the first call loads anything; later calls return the same instance, and their names
    // are ignored.
    if(mInstance == null)
    {
      mInstance = new JNILoader(lib_name);
    }
    return mInstance;
  }
  
  public static boolean isLoaded(String lib_name)
  {
    boolean bLoaded = false;
    for(String str : mLoadedLibrary)
    {
      if(str.equalsIgnoreCase(lib_name))
      {
        bLoaded = true;
        break;
      }
    }
    
    return bLoaded;    
  }
  
  
}
