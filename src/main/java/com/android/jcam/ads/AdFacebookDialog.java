/*
 * Dialog that shows a Facebook native ad from the facebook_ad_unit layout, with a left and a right
 * button. Callers attach the button listeners, then pass a loaded NativeAd to inflateAd. inflateAd
 * fills the text, icon and media views and registers the ad layout for clicks. The AdChoices view
 * is created on the first inflate and is kept for later ads in the same dialog.
 */
package com.android.jcam.ads;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.infinityApp.sweet_selfie_camera_photo.R;

public class AdFacebookDialog extends Dialog {

    private static final String TAG = "AdFacebookDialog";
    private AdChoicesView adChoicesView;

    public AdFacebookDialog(Context context) {
        super(context, android.R.style.Theme_Dialog);
        Window window = getWindow();
        // The transparent window and FEATURE_NO_TITLE leave only the layout visible; Android
        // requires the feature request before setContentView.
        window.setBackgroundDrawableResource(android.R.color.transparent);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.facebook_ad_unit);
    }

    public void setOnButtonLeftClickListener(View.OnClickListener listener) {
        // A layout without this button is tolerated; the listener is simply not attached.
        View buttonLeft = findViewById(R.id.dialog_button_left);
        if (buttonLeft != null) {
            buttonLeft.setOnClickListener(listener);
        }
    }

    public void setOnButtonRightClickListener(View.OnClickListener listener) {
        View buttonRight = findViewById(R.id.dialog_button_right);
        if (buttonRight != null) {
            buttonRight.setOnClickListener(listener);
        }
    }

    public void inflateAd(NativeAd nativeAd) {
        View adView = findViewById(R.id.ad_unit);
        if (adView != null) {
            // The ad_unit view must be a LinearLayout, because the private overload sets
            // LinearLayout params on its children.
            inflateAd(nativeAd,(LinearLayout)adView, getContext());
        }
    }

    private void inflateAd(NativeAd nativeAd, LinearLayout adView, Context context) {

        // Built only once, from the first ad passed in; later ads reuse this same AdChoices view.
        if(adChoicesView == null) {
            adChoicesView = new AdChoicesView(getContext(), nativeAd, true);
            ViewGroup adChoicesContainer = (ViewGroup) adView.findViewById(R.id.native_ad_choice_container);
            if (adChoicesContainer != null) {
                adChoicesContainer.addView(adChoicesView);
            } else {
                // anyway add to layout
                adView.addView(adChoicesView, 0);
            }
        }

        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

        // Setting the Text
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());

        // Downloading and setting the ad icon.
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Before layout the view's width is 0, so the full screen width is used instead.
        int width = adView.getWidth() > 0 ? adView.getWidth() : metrics.widthPixels;
        // Without a cover image the media height defaults to one third of the screen height.
        int mediaHeight = metrics.heightPixels/3;

        NativeAd.Image coverImage = nativeAd.getAdCoverImage();
        if(coverImage != null) {
            int bannerWidth = coverImage.getWidth();
            int bannerHeight = coverImage.getHeight();
            // Scales the cover to the width, capped at a third of the screen; e.g. width 1080 and
            // a 1200x628 cover give 565, below 1920/3 = 640, so 565 is used.
            mediaHeight = Math.min((int)((double)width/bannerWidth * bannerHeight), metrics.heightPixels/3);
        }

        nativeAdMedia.setLayoutParams(new LinearLayout.LayoutParams(width, mediaHeight));
        nativeAdMedia.setNativeAd(nativeAd);

        // Wire up the View with the native ad, the whole native ad will be clickable.
        nativeAd.registerViewForInteraction(adView);
    }
}
