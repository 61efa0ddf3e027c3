/*
 * Collects an email-style ID, a password entered twice, an optional referral ID and a terms
 * agreement, checks them in a fixed order, and queues a join request (code 1207) on the App
 * network queue. Agreement lives in isAgree, which the check button toggles and the terms screen
 * (request 500) can set or clear. The push registration id is fetched in initUI before the sign-up
 * button is wired, so the request carries whatever PreferData.getPush() holds at that moment,
 * possibly empty. On the 1207 response the login index, ID and password go into PreferData, popup
 * 100 is shown and profile info (code 1101) is requested.
 */
package com.valrivio.photoapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gcm.GCMRegistrar;
import com.valrivio.photoapp.App;
import com.valrivio.photoapp.R;
import com.valrivio.photoapp.data.MultiData;
import com.valrivio.photoapp.data.NetData;
import com.valrivio.photoapp.data.OSData;
import com.valrivio.photoapp.data.PreferData;
import com.valrivio.photoapp.util.Extra;

import org.json.JSONObject;

public class SignUpActivity extends BaseActivity
{
	EditText edt_id, edt_name, edt_pw, edt_pw2, edt_rcmd_id;
	Button btn_signup, btn_agree, btn_read;
	
	/**
	 * Must be true before submission; both the toggle and onActivityResult keep the check drawable
	 * in step with it.
	 */
	boolean isAgree = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView (R.layout.activity_signup);
		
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
		
		btn_agree = (Button)findViewById (R.id.btn_agree);
		btn_agree.setOnClickListener (new View.OnClickListener()
		{
			public void onClick (View view)
			{
				isAgree = !isAgree;
				if (isAgree) btn_agree.setBackgroundResource (R.drawable.check_on);
				else btn_agree.setBackgroundResource (R.drawable.check_off);
			}
		});
		
		btn_read = (Button)findViewById (R.id.btn_read);
		btn_read.setOnClickListener (new View.OnClickListener()
		{
			public void onClick (View view)
			{
		    	Intent intent = new Intent (App.getInstance(), LawActivity.class);
		    	intent.putExtra ("isSign", true);
		    	// Request code 500 is handled in onActivityResult: result 1 sets agreement, 2
		    	// clears it, and any other result leaves it as it was.
		    	startActivityForResult (intent, 500);
			}
		});
		

		LinearLayout lay_base = (LinearLayout)findViewById (R.id.lay_base);
		lay_base.setOnClickListener (new View.OnClickListener()
		{
			public void onClick (View view)
			{
		        hideKeyboard();
			}
		});
		
		getPushId();
		
		edt_id = (EditText)findViewById (R.id.edt_id);
		edt_pw = (EditText)findViewById (R.id.edt_pw);
		edt_pw2 = (EditText)findViewById (R.id.edt_pw2);
		edt_rcmd_id = (EditText)findViewById (R.id.edt_rcmd_id);
		
		btn_signup = (Button)findViewById (R.id.btn_signup);
		btn_signup.setOnClickListener (new View.OnClickListener()
		{
			public void onClick (View view)
			{
				// Appending "" turns the Editable into a String.
				String id = edt_id.getText() + "";
				String pw = edt_pw.getText() + "";
				String pw2 = edt_pw2.getText() + "";
				String rcmd_id = edt_rcmd_id.getText() + "";
				
				// Only the first failing check shows its popup, and nothing is sent until every
				// check passes.
				if (Extra.checkNull (id))
				{
					makePopup (0, Extra.getString (R.string.warning_login_id), Extra.getString (R.string.warning_login_id_msg), Extra.getString (R.string.popup_ok), null);
				}
				else if (!id.contains ("@") || !id.contains ("."))
				{
					// The test above only needs an '@' and a '.' anywhere, so "a.b@c" gets past
					// it.
					makePopup (0, "아이디 오류", "아이디는 이메일만 등록이 가능합니다. 이메일 형식의 아이디를 입력해 주세요.", Extra.getString (R.string.popup_ok), null);
				}
				else if (Extra.checkNull (pw))
				{
					makePopup (0, Extra.getString (R.string.warning_login_pw), Extra.getString (R.string.warning_login_pw_msg), Extra.getString (R.string.popup_ok), null);
				}
				else if (!pw.equals (pw2))
				{
					makePopup (0, Extra.getString (R.string.warning_signup_notequalpw), Extra.getString (R.string.warning_login_pw_msg), Extra.getString (R.string.popup_ok), null);
				}
				else if (rcmd_id.length() != 0 && rcmd_id.length() != 7)
				{
					// Only the length is tested: an empty field or any 7 characters pass, while
					// "123" fails.
					makePopup (0, "추천인ID 오류", "추천인ID는 7자리 숫자입니다.", Extra.getString (R.string.popup_ok), null);
				}
				else if (!isAgree)
				{
					makePopup (0, "약관 미동의", "약관에 동의를 해 주세요.", Extra.getString (R.string.popup_ok), null);
				}
				else
				{
					int atIndex = id.indexOf ("@");
					if (atIndex == -1)
					{
						makePopup (0, "아이디 오류", "아이디는 이메일만 등록이 가능합니다. 이메일 형식의 아이디를 입력해 주세요.", Extra.getString (R.string.popup_ok), null);
					}
					else
					{
						String email = id.substring (atIndex + 1);
						
						String err = checkEmail (email);
						if (err != null)
						{
							makePopup (0, "이메일 오류", err, Extra.getString (R.string.popup_ok), null);
						}
						else
						{
							// 쓰기
							String [] temp = {
									"NEW_AUTH_JOIN_USER",
										id,
										pw,
										"",
										OSData.getDeviceID (SignUpActivity.this),
										"S",
										OSData.getOSModel(),
										"A",
										OSData.getOSVersion(),
										Extra.AppVersion,
										Extra.marketType,
										PreferData.getPush(),
										rcmd_id,
								};
							
							// The array's order sets the field order of the request, and its
							// length sizes the MultiData.
							MultiData data = new MultiData (temp.length);
							data.setCode (1207);
							data.setActivity (SignUpActivity.this);
							data.setData (temp);
							
							App.getInstance().addNet (data);							
						}
					}
				}
			}
		});
	}

	
	/**
	 * Returns the message for the first rule that matches, or null if none does. Matching is by
	 * substring: "gmail.co" contains "gmail" but not "gmail.com" and fails, while "gmail.com"
	 * passes. The last rule rejects common typo patterns such as ".con" or "..".
	 */
	public String checkEmail (String text)
	{
		if (text.contains ("naver") && !text.contains ("naver.com"))
		{
			return "naver.com이 아닙니다. 이메일 주소를 다시 확인 해 주세요.";
		}
		else if (text.contains ("hanmail") && !text.contains ("hanmail.net"))
		{
			return "hanmail.net이 아닙니다. 이메일 주소를 다시 확인 해 주세요.";
		}
		else if (text.contains ("nate") && !text.contains ("nate.com"))
		{
			return "nate.com이 아닙니다. 이메일 주소를 다시 확인 해 주세요.";
		}
		else if (text.contains ("gmail") && !text.contains ("gmail.com"))
		{
			return "gmail.com이 아닙니다. 이메일 주소를 다시 확인 해 주세요.";
		}
		else if (text.contains (".con") || text.contains (".cim") || text.contains (".vom") || text.contains ("..") || text.contains (".comcom"))
		{
			return "잘못된 이메일 주소입니다. 이메일 주소를 다시 확인 해 주세요.";
		}
		
		return null;
	}

	private void loadProfileInfo()
    {
    	// -1 means no login index is stored, so no profile request is made.
    	if (PreferData.getLoginIDX() != -1)
    	{
			String [] temp = {
					"PROFILE_INFO",
					PreferData.getLoginIDX() + ""
			};
		
			MultiData data = new MultiData (temp.length);
			data.setCode (1101);
			data.setActivity (this);
			data.setData (temp);
			App.getInstance().addNet (data);
    	}
    }
	
	@Override
	public void onReceiveData (NetData data, JSONObject obj)
	{
		super.onReceiveData (data, obj);
		
		if (data.getCode() == 1207)
		{
			// The fields are read again when the response arrives, so the stored ID and password
			// are whatever the fields hold now.
			String id = edt_id.getText() + "";
			String pw = edt_pw.getText() + "";
						
			try
			{
				JSONObject info = obj.getJSONObject ("info");
				String idx = info.getString ("user_idx");
				// A bad index or missing key jumps to the catch. If "rmsg" is missing, the
				// credentials are already saved, but no popup is shown and no profile load
				// follows.
				PreferData.setLoginIDX (Integer.parseInt (idx));
				PreferData.setLoginID (id);
				PreferData.setLoginPW (pw);
				
				String msg = obj.getString ("rmsg");
				
				data.getAct().makePopup (100, "회원 가입", msg, "확인", null);
				
				loadProfileInfo();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult (requestCode, resultCode, data);
		
		// 100 is the same id passed to makePopup after a successful join.
		if (requestCode == 100)
		{
			finish();
		}
		else if (requestCode == 500)
		{
			if (resultCode == 1)
			{
				isAgree = true;
				btn_agree.setBackgroundResource (R.drawable.check_on);
			}
			else if (resultCode == 2)
			{
				isAgree = false;
				btn_agree.setBackgroundResource (R.drawable.check_off);
			}
		}
	}

	
	private void getPushId()
	{
		try
		{
			GCMRegistrar.checkDevice (this);         // device 가 push를 할 수 있는지  check  
			GCMRegistrar.checkManifest (this);       // manifest 에 적은 내용 check 
			final String regId =  GCMRegistrar.getRegistrationId (this);   // pushId
			
			// An empty id means the device is not yet registered: the stored push is cleared and
			// registration is started.
			if (regId.equals (""))
			{
				PreferData.setPush ("");
				GCMRegistrar.register (this, "YOUR_GCM_SENDER_ID");            // push id 얻어오기 위함, senderId를 넣어주면 된다
			}
			else
			{
				PreferData.setPush (regId);    // register 에서 등록한 regId 를 가지고 옴
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
