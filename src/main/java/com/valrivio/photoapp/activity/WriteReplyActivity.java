/*
 * Lets the user pick a gallery image, shows a 400-pixel square preview and uploads it with
 * URL-encoded text as a review (code 2401), tagged with the order and album indexes from the
 * starting intent. mFilePath, set by makeThumb, gates sending. A non-cancelable progress dialog
 * stays up until onReceiveData dismisses it; for 2401 that method opens ReplyActivity and finishes
 * this screen.
 */
package com.valrivio.photoapp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valrivio.photoapp.App;
import com.valrivio.photoapp.R;
import com.valrivio.photoapp.data.MultiData;
import com.valrivio.photoapp.data.NetData;
import com.valrivio.photoapp.data.PreferData;
import com.valrivio.photoapp.util.Debug;
import com.valrivio.photoapp.util.Extra;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class WriteReplyActivity extends BaseActivity
{
	EditText txt_input_text;
	ImageView img_photo;
	Button btn_add_content, btn_add_all;
	ProgressDialog progDailog;
	
	Uri mUri = null;
	/**
	 * "" means no image has been chosen yet, and sendImage refuses to send.
	 */
	String mFilePath = "";
	String order_idx = "";
	String album_idx = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView (R.layout.activity_writereply);
		
		Intent intent = getIntent();
		// These are null if the extras are absent, and they are passed into the request as they
		// are.
		order_idx = intent.getStringExtra ("order_idx");
		album_idx = intent.getStringExtra ("album_idx");
		
		initUI();
	}
	
	private void initUI()
	{
		FrameLayout lay_back = (FrameLayout)findViewById (R.id.lay_back);
		lay_back.setOnClickListener (new View.OnClickListener()
		{
			public void onClick (View view)
			{
				onBackPressed();
			}
		});
		
		txt_input_text = (EditText)findViewById (R.id.txt_input_text);
		img_photo = (ImageView)findViewById (R.id.img_photo);
		
		btn_add_content = (Button)findViewById (R.id.btn_add_content);
		btn_add_content.setOnClickListener (new View.OnClickListener()
		{
			public void onClick (View view)
			{
				Intent intent = new Intent (Intent.ACTION_PICK);
		        intent.setType (android.provider.MediaStore.Images.Media.CONTENT_TYPE);
		        // Request code 1 is handled in onActivityResult.
		        startActivityForResult (intent, 1);
			}
		});
		
		btn_add_all = (Button)findViewById (R.id.btn_add_all);
		btn_add_all.setOnClickListener (new View.OnClickListener()
		{
			public void onClick (View view)
			{				
				sendImage();
			}
		});
	}

	private void sendImage()
	{
		String s = txt_input_text.getText() + "";
		
		String str = "";
		try
		{
			// The text is encoded before the image check; with UTF-8, "a b" becomes "a+b".
			str = URLEncoder.encode (s, "utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return;
		}
		
		if (mFilePath == null || mFilePath.trim().length() == 0)
		{
			makePopup (99, "후기 쓰기", "이미지를 선택하여 주세요", "확인", null);
			return;
		}
		
		progDailog = new ProgressDialog (this);
		progDailog.setMessage ("후기를 등록 중입니다.");
		progDailog.setIndeterminate (false);
		progDailog.setProgressStyle (ProgressDialog.STYLE_SPINNER);
		// The user cannot cancel the dialog; only onReceiveData removes it.
		progDailog.setCancelable (false);
		progDailog.show();
		
		// The first element is the local file to upload, and the rest are the request fields in
		// order.
		String[] temp = {
			mFilePath,
			"REVIEW_SEND",
			PreferData.getLoginIDX() + "",
			order_idx,
			album_idx,
			str,
			"2",
			"jpg|jpg",
			"",
		};
		
		MultiData data = new MultiData (temp.length);
		data.setCode (2401);
		data.setActivity (this);
		data.setData (temp);
		
		App.getInstance().addNet (data);
	}
	
	
	private void makeThumb (String filename)
	{
		// The path is recorded before decoding, so a null bitmap leaves the preview blank but
		// still allows sending.
		mFilePath = filename;
		Debug.e ("makeThumb filename is " + filename);
		Bitmap bitmap = Extra.makeSquareBitmap (filename, 400, true);
		
		if (bitmap == null)
		{
			Debug.e ("makeThumb bitmap is null");
		}
		
		img_photo.setImageBitmap (bitmap);
	}
	
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult (requestCode, resultCode, data);

		Debug.e ("WriteReplyActivity onResult : " + requestCode + " " + resultCode);
		
		if (requestCode == 1)
		{
			if (data == null)
			{
				Debug.e ("data is null");
			}
			else
			{
				mUri = data.getData();
				if (mUri == null)
				{
					Debug.e ("mUri is null");
				}
				else
				{
					// Turns the content Uri into a file path through the DATA column of the first
					// row; path stays null if the column or rows are missing.
					Cursor c = getContentResolver().query (mUri, null, null, null, null);
					String path = null;
					if (c != null)
					{
						int column = c.getColumnIndex (MediaStore.Images.Media.DATA);
						if (column >= 0 && c.moveToNext())
						{
							path = c.getString (column);
						}
						c.close();
					}
					if (path == null)
					{
						Debug.e ("path is null");
					}
					else
					{
						Uri uri = Uri.fromFile (new File (path));

						makeThumb (uri.getPath());
					}
				}
			}
		}
	}
	
	
	@Override
	public void onReceiveData (NetData data, JSONObject obj)
	{
		super.onReceiveData (data, obj);
		
		// The dialog is dismissed for a response with any code, not only 2401.
		if (progDailog != null)
		{
			progDailog.dismiss();
			progDailog = null;
		}
		
		if (data.getCode() == 2401)
		{
			Intent intent = new Intent (App.getInstance(), ReplyActivity.class);
			startActivity (intent);
			finish();
		}
	}
}
