/*
 * Exit-dialog request plus resume, pause and destroy hooks.
 */
package com.android.jcam.ads;

public interface AdMixerInterface {
    public boolean showExitDialog();
    public void onResume();
    public void onPause();
    public void onDestroy();
}
