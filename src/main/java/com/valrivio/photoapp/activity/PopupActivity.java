package com.valrivio.photoapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valrivio.photoapp.R;

/** BaseActivity.makePopup's screen: the left button answers 1, the right one 2. */
public class PopupActivity extends Activity {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MSG = "msg";
    public static final String EXTRA_LEFT = "left";
    public static final String EXTRA_RIGHT = "right";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup);
        setFinishOnTouchOutside(false);

        ((TextView) findViewById(R.id.txt_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        ((TextView) findViewById(R.id.txt_msg)).setText(getIntent().getStringExtra(EXTRA_MSG));
        setButton(R.id.btn_left, getIntent().getStringExtra(EXTRA_LEFT), 1);
        setButton(R.id.btn_right, getIntent().getStringExtra(EXTRA_RIGHT), 2);
    }

    private void setButton(int id, String text, final int result) {
        Button btn = (Button) findViewById(id);
        if (text == null) {
            btn.setVisibility(View.GONE);
            return;
        }
        btn.setText(text);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(result);
                finish();
            }
        });
    }
}
