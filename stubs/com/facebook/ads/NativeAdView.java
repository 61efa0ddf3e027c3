/*
 * Stand-in for Facebook Audience Network's NativeAdView, which can't be had here: render() lays a
 * loaded native ad out in the template's height (title, body, call to action) and makes it the
 * ad's click area.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Lays the ad out as a fixed-height column of title, body and call-to-action button only. The
 * SDK's templates also draw the ad's icon, media and AdChoices marker.
 */
public class NativeAdView {
    public enum Type {
        HEIGHT_100(100), HEIGHT_300(300);

        private final int mHeight;

        Type(int height) { mHeight = height; }

        public int getHeight() { return mHeight; }
    }

    public static View render(Context context, NativeAd nativeAd, Type type, NativeAdViewAttributes attributes) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(attributes.mBackgroundColor);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(type.getHeight() * density)));

        TextView title = new TextView(context);
        title.setText(nativeAd.getAdTitle());
        title.setTextColor(attributes.mTitleTextColor);
        layout.addView(title);

        TextView body = new TextView(context);
        body.setText(nativeAd.getAdBody());
        body.setTextColor(attributes.mDescriptionTextColor);
        layout.addView(body);

        Button action = new Button(context);
        action.setText(nativeAd.getAdCallToAction());
        action.setTextColor(attributes.mButtonTextColor);
        GradientDrawable background = new GradientDrawable();
        background.setColor(attributes.mButtonColor);
        background.setStroke(Math.round(density), attributes.mButtonBorderColor);
        action.setBackground(background);
        action.setClickable(false);
        layout.addView(action);

        nativeAd.registerViewForInteraction(layout);
        return layout;
    }
}
