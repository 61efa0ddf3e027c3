/*
 * A custom dialog with a transparent, title-less window built from dialog_native_layout. It has an
 * optional title with a divider line, a clickable main image, a body area for caller views, and
 * left and right buttons. When shown, it sets the main image's height from its laid-out width,
 * using the drawable's aspect ratio when it is known and 0.6 of the width otherwise. Each setter
 * looks up its view by id every time it is called.
 */
package com.android.jcam.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.infinityApp.sweet_selfie_camera_photo.R;

public class NativeDialog extends Dialog {

	public NativeDialog(Context context) {
		super(context, android.R.style.Theme_Dialog);
		// With a transparent window background, only the inflated layout is drawn.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Window features must be requested before setContentView on the next line, or Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_native_layout);
		// Sizing happens on show because the image width is only known after layout; the W > 0
		// check skips resizing if layout has not happened yet.
		setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				
				ImageView mainImageView = (ImageView)findViewById(R.id.dialog_main_image);
				
				if(mainImageView != null){
					int W = mainImageView.getWidth();
					
					if(W > 0){
						// Fallback height: a width of 500 gives 300.
						int H = (int) (W * 0.6f);
						
						Drawable drawable = mainImageView.getDrawable();
						if(drawable != null){
							int w = drawable.getIntrinsicWidth();
							int h = drawable.getIntrinsicHeight();
							
							if((w > 0) && (h > 0)){
								// Multiplying before dividing keeps integer precision: an 800x400
								// drawable in a view 600 wide gives 600*400/800 = 300.
								H = W * h / w;
								Log.e("NativeDialog", "new ratio = " + (float)h/(float)w);
							}
						}
						
						ViewGroup.LayoutParams params = mainImageView.getLayoutParams();
						params.height = H;
						mainImageView.setLayoutParams(params);
					}
				}
			}
		});
	}
	
	/**
	 * onShow reads whatever drawable is set at show time; setting an image after the dialog is
	 * shown does not resize the view.
	 */
	public void setMainImage(int imageResid, View.OnClickListener onClickListener){
		ImageView mainImageView = (ImageView)findViewById(R.id.dialog_main_image);
		if(mainImageView != null){
			mainImageView.setImageResource(imageResid);
			mainImageView.setOnClickListener(onClickListener);
		}
	}

    public View setView(int layoutResId) {
    	ViewGroup viewGroup = (ViewGroup)findViewById(R.id.dialog_body);
        // With a non-null root, inflate attaches the new layout to dialog_body and returns
        // dialog_body, not the inflated child.
        return getLayoutInflater().inflate(layoutResId, viewGroup);
    }

    public View setView(View view) {
    	// Added views fill the body's width and wrap their height.
    	ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	
    	ViewGroup viewGroup = (ViewGroup)findViewById(R.id.dialog_body);

    	viewGroup.addView(view, params);
    	return view;
    }

    public void setTitle(CharSequence text) {
        TextView textView = (TextView)findViewById(R.id.dialog_title);
        // The title and its divider line become visible only once a title is set.
        textView.setVisibility(View.VISIBLE);
        textView.setText(text);

        View textLine = findViewById(R.id.dialog_title_line);
        textLine.setVisibility(View.VISIBLE);
    }

    public void setTitle(int id) {
        setTitle(getContext().getText(id));
    }

    public void setOnButtonLeftClickListener(View.OnClickListener listener) {
        Button button = (Button)findViewById(R.id.dialog_button_left);
        button.setOnClickListener(listener);
    }

    public void setOnButtonRightClickListener(View.OnClickListener listener) {
        Button button = (Button)findViewById(R.id.dialog_button_right);
        button.setOnClickListener(listener);
    }

    /**
     * These overloads also set the button text from a string resource.
     */
    public void setOnButtonLeftClickListener(int id, View.OnClickListener listener) {
        Button button = (Button)findViewById(R.id.dialog_button_left);
        button.setText(id);
        button.setOnClickListener(listener);
    }

    public void setOnButtonRightClickListener(int id, View.OnClickListener listener) {
        Button button = (Button)findViewById(R.id.dialog_button_right);
        button.setText(id);
        button.setOnClickListener(listener);
    }
}
