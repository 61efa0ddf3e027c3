/*
 * Dialog that inflates a native-ad style layout and offers setters for its icon, title, body, main
 * image and call-to-action button; AdBalanceMixer uses it as its default exit popup. The close
 * view cancels the dialog, which fires any cancel listener set on it. When the dialog is shown,
 * the main image height is set from the drawable's aspect ratio, or to 16:9 when the drawable has
 * no intrinsic size. Setters look views up by id on every call, so the layout must contain those
 * ids; only the close and right-button views are null-checked.
 */
package com.android.jcam.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.infinityApp.sweet_selfie_camera_photo.R;

public class AdDefaultDialog extends Dialog {

    public AdDefaultDialog(Context context) {
        // native_ad_unit is the default layout.
        this(context, R.layout.native_ad_unit);
    }

    public AdDefaultDialog(Context context, int layoutID) {
        super(context, android.R.style.Theme_Dialog);

        // The window itself has a transparent background, so only the layout's own background is
        // visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Must come before setContentView, as the platform rejects feature requests once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutID);
        View button_close = findViewById(R.id.dialog_close);
        if (button_close != null) button_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancel();
            }
        });
        // The image width is read when the dialog is shown; if it is still 0, the height is left
        // as it is.
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ImageView native_ad_image = (ImageView)findViewById(R.id.native_ad_image);
                if (native_ad_image != null) {
                    int width = native_ad_image.getWidth();
                    if (width > 0) {
                        // Example: a width of 640 gives 360 at 16:9, while an 800x600 drawable
                        // gives 640 * 600 / 800 = 480 instead.
                        int newHeight = (int) (width * (9.0f / 16.0f));
                        Drawable drawable = native_ad_image.getDrawable();
                        if (drawable != null) {
                            int drawableWidth = drawable.getIntrinsicWidth();
                            int drawableHeight = drawable.getIntrinsicHeight();
                            if (drawableWidth > 0 && drawableHeight > 0) {
                                // Multiplying before the integer division keeps the result exact
                                // to the pixel.
                                newHeight = width * drawableHeight / drawableWidth;
                            }
                        }
                        ViewGroup.LayoutParams params = native_ad_image.getLayoutParams();
                        params.height = newHeight;
                        native_ad_image.setLayoutParams(params);
                    }
                }
            }
        });
    }

    public void setIcon(int resId) {
        ImageView native_ad_icon = (ImageView)findViewById(R.id.native_ad_icon);
        native_ad_icon.setImageResource(resId);
    }
    
    public void setIcon(Bitmap bitmap) {
        ImageView native_ad_icon = (ImageView)findViewById(R.id.native_ad_icon);
        // The bitmap variant also makes the icon visible; the resource variant leaves visibility
        // unchanged.
        native_ad_icon.setVisibility(View.VISIBLE);
        native_ad_icon.setImageBitmap(bitmap);
    }

    /**
     * Sets the layout's title view rather than the window title, which FEATURE_NO_TITLE removes.
     */
    @Override
    public void setTitle(int resId) {
        TextView native_ad_title = (TextView)findViewById(R.id.native_ad_title);
        native_ad_title.setText(resId);
    }

    public void setTitle(String description) {
        TextView native_ad_title = (TextView)findViewById(R.id.native_ad_title);
        native_ad_title.setText(description);
    }

    public void setDescription(int resId) {
        TextView native_ad_intro_text = (TextView)findViewById(R.id.native_ad_body);
        native_ad_intro_text.setText(resId);
    }

    public void setDescription(String description) {
        TextView native_ad_intro_text = (TextView)findViewById(R.id.native_ad_body);
        native_ad_intro_text.setText(description);
    }

    public void setMainImage(int resId) {
        ImageView native_ad_image = (ImageView)findViewById(R.id.native_ad_image);
        native_ad_image.setImageResource(resId);
    }

    public void setMainImage(Bitmap bitmap) {
        ImageView native_ad_image = (ImageView)findViewById(R.id.native_ad_image);
        native_ad_image.setImageBitmap(bitmap);
    }

    public void setCallToActionButton(String text, View.OnClickListener listener) {
        Button native_ad_call_to_action = (Button)findViewById(R.id.native_ad_call_to_action);

        // The button is made visible, so a layout can keep it hidden until an action is set.
        native_ad_call_to_action.setVisibility(View.VISIBLE);
        native_ad_call_to_action.setText(text);
        native_ad_call_to_action.setOnClickListener(listener);

        ViewGroup native_ad_unit = getLayout();
        // The click is set on the button and on the whole ad container, so tapping anywhere on the
        // ad runs the action.
        native_ad_unit.setOnClickListener(listener);
    }
    
    public void showAdIndicator(boolean isShow) {
        View adIndicator = findViewById(R.id.ad_bg);
        // GONE also removes the indicator from the layout, so it takes no space.
        adIndicator.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }    

    public ViewGroup getLayout() {
        return (ViewGroup)findViewById(R.id.ad_unit);
    }

    public void setOnButtonRightClickListener(View.OnClickListener listener) {
        View button_right = findViewById(R.id.dialog_button_right);
        // Layouts without a right button ignore the listener.
        if (button_right != null) {
            button_right.setOnClickListener(listener);
        }
    }
}
