package com.valrivio.photoapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.valrivio.photoapp.App;
import com.valrivio.photoapp.R;
import com.valrivio.photoapp.data.MultiData;
import com.valrivio.photoapp.data.NetData;
import com.valrivio.photoapp.data.PreferData;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    private View mLoginButton;
    private int mNoticeIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mHandler = new Handler();

        mLoginButton = findViewById(R.id.btn_login);
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(App.z(), LoginActivity.class));
            }
        });

        Intent i = getIntent();
        if (i.getBooleanExtra("reset", false)) {
            startActivity(new Intent(App.z(), LoginActivity.class));
        }
        if ("10".equals(i.getStringExtra("push_type"))) {
            mNoticeIndex = i.getIntExtra("idx", -1);
            loadNotice();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLoginButton.setVisibility(PreferData.getLoginIDX() == -1 ? View.VISIBLE : View.GONE);
    }

    private void loadNotice() {
        String[] temp = {
                "BOARD_NOTI_LIST"
                , "0"
                , "10"
                , String.valueOf(PreferData.getLoginIDX())
        };

        MultiData data = new MultiData(temp.length);
        data.setCode(3201);
        data.setActivity(this);
        data.setData(temp);
        App.z().addNet(data);
    }

    @Override
    public void onReceiveData(NetData data, JSONObject obj) {
        super.onReceiveData(data, obj);

        if (data.getCode() == 3201) {
            JSONArray list = obj.optJSONArray("list");
            JSONObject notice = list == null ? null : list.optJSONObject(mNoticeIndex);
            if (notice != null) {
                makePopup(0, notice.optString("title"), notice.optString("contents"), getString(R.string.popup_ok), null);
            }
        }
    }
}
