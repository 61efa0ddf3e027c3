/*
 * Collects an ID and password, checks that neither is empty, and queues a login request with code
 * 1203 plus device and app details on the app-wide network queue. The reply comes back through
 * onReceiveData. On a 1203 reply it stores the entered credentials, queues a profile request with
 * code 1101 when a login index is stored, and closes. onResume closes the screen whenever the
 * stored login index is not -1, so an already logged-in user does not stay here. The sign-up and
 * find-password buttons open their own screens.
 */
package com.valrivio.photoapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.valrivio.photoapp.App;
import com.valrivio.photoapp.R;
import com.valrivio.photoapp.data.MultiData;
import com.valrivio.photoapp.data.NetData;
import com.valrivio.photoapp.data.OSData;
import com.valrivio.photoapp.data.PreferData;
import com.valrivio.photoapp.util.Extra;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    EditText edt_id, edt_pw;

    Button btn_login, btn_signup, btn_findpw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initUI();
    }

    private void initUI() {
        FrameLayout lay_back = (FrameLayout) findViewById(R.id.lay_back);
        lay_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });

        edt_id = (EditText) findViewById(R.id.edt_id);
        edt_pw = (EditText) findViewById(R.id.edt_pw);

        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Prefixing with "" turns the Editable text into a String for the checks and the
                // request.
                String id = "" + edt_id.getText();
                String pw = "" + edt_pw.getText();

                // The ID is checked before the password, so only the first empty field gets a
                // popup, and no request is sent until both pass.
                if (Extra.checkNull(id)) {
                    makePopup(0, Extra.getString(R.string.warning_login_id), Extra.getString(R.string.warning_login_id_msg), Extra.getString(R.string.popup_ok), null);
                } else if (Extra.checkNull(pw)) {
                    makePopup(0, Extra.getString(R.string.warning_login_pw), Extra.getString(R.string.warning_login_pw_msg), Extra.getString(R.string.popup_ok), null);
                } else {
                    // The position in this array defines the request fields: command name, ID,
                    // password, device ID, "S", OS model, "A", OS version, app version, push
                    // setting, market type and a trailing "0".
                    String[] temp = {
                            "AUTH_LOGIN"
                            , id
                            , pw
                            , OSData.getDeviceID(LoginActivity.this)
                            , "S"
                            , OSData.getOSModel()
                            , "A"
                            , OSData.getOSVersion()
                            , Extra.AppVersion    //버전
                            , PreferData.getPush()
                            , Extra.marketType
                            , "0"
                    };

                    // Sized from the array, so all twelve values fit.
                    MultiData data = new MultiData(temp.length);

                    // onReceiveData matches this code to recognise the login reply.
                    data.setCode(1203);
                    data.setActivity(LoginActivity.this);
                    data.setData(temp);

                    App.getInstance().addNet(data);
                }
            }
        });

        btn_signup = (Button) findViewById(R.id.btn_signup);
        btn_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(App.getInstance(), SignUpActivity.class);
                startActivity(intent);
            }
        });

        btn_findpw = (Button) findViewById(R.id.btn_findpw);
        btn_findpw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(App.getInstance(), FindPWActivity.class);
                startActivity(intent);
            }
        });


    }

    /**
     * Sends nothing when the stored login index is -1. onReceiveData here reacts only to code
     * 1203, so the 1101 reply gets no handling in this class beyond the base call.
     */
    private void loadProfileInfo() {

        if (PreferData.getLoginIDX() != -1) {
            String[] temp = {
                    "PROFILE_INFO"
                    , "" + PreferData.getLoginIDX()
            };

            MultiData data = new MultiData(temp.length);

            data.setCode(1101);
            data.setActivity(this);
            data.setData(temp);

            App.getInstance().addNet(data);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This also closes the screen on return from sign-up or find-password if a login index has
        // been stored in the meantime.
        if (PreferData.getLoginIDX() != -1) {
            finish();
        }
    }

    @Override
    public void onReceiveData(NetData data, JSONObject obj) {
        // The base class sees every reply before the code check below.
        super.onReceiveData(data, obj);

        int code = data.getCode();

        if (code == 1203) {
            // 로그인
            String id = "" + edt_id.getText();
            String pw = "" + edt_pw.getText();

            // The credentials are re-read from the fields when the reply arrives, not taken from
            // the values sent, so they match only if the fields were not edited while the request
            // was pending.
            PreferData.setLoginID(id);
            PreferData.setLoginPW(pw);

            // The profile request is queued before finish, and it is skipped if no login index is
            // stored by then.
            loadProfileInfo();

            finish();
        }
    }


}
