/*
 * Sends the entered id to the server as an AUTH_FIND_PW request with code 1208 through App.addNet.
 * onReceiveData picks the reply with that code and shows its message in a popup.
 */
package com.valrivio.photoapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valrivio.photoapp.App;
import com.valrivio.photoapp.R;
import com.valrivio.photoapp.data.MultiData;
import com.valrivio.photoapp.data.NetData;
import com.valrivio.photoapp.util.Extra;

import org.json.JSONObject;

/** Asks the server to send the password of an id, and shows its answer. */
public class FindPWActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpw);

        final EditText edt_id = (EditText) findViewById(R.id.edt_id);
        findViewById(R.id.btn_findpw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Concatenating with "" turns the Editable into a String before the empty check.
                String id = "" + edt_id.getText();
                // An empty id shows a warning popup, and the method returns without sending
                // anything.
                if (Extra.checkNull(id)) {
                    makePopup(0, Extra.getString(R.string.warning_login_id), Extra.getString(R.string.warning_login_id_msg), Extra.getString(R.string.popup_ok), null);
                    return;
                }
                String[] temp = {"AUTH_FIND_PW", id};
                MultiData data = new MultiData(temp.length);
                // Code 1208 is the value onReceiveData checks to recognise this reply.
                data.setCode(1208);
                data.setActivity(FindPWActivity.this);
                data.setData(temp);
                App.getInstance().addNet(data);
            }
        });
    }

    @Override
    public void onReceiveData(NetData data, JSONObject obj) {
        super.onReceiveData(data, obj);
        // Replies with other codes are ignored.
        if (data.getCode() == 1208) {
            // optString returns an empty string when "rmsg" is missing, so the popup still opens.
            makePopup(0, getString(R.string.find_pw), obj.optString("rmsg"), getString(R.string.popup_ok), null);
        }
    }
}
