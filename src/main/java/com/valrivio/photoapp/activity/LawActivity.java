/*
 * Shows a policy web page in a WebView and reports the outcome to the calling screen through the
 * activity result code. The caller passes the boolean extra "isSign". When it is true, an
 * agree/close button row is shown: agree returns 1, while close or back returns 2. When it is
 * false, the row is hidden and leaving by back returns 2.
 */
package com.valrivio.photoapp.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valrivio.photoapp.R;

public class LawActivity extends BaseActivity {

    String mUrl;
    WebView web_main;
    LinearLayout lay_btns;

    // isSign : 버튼 보이고 싶으면 true 아니면 false
    boolean isSign = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_law);

        // If the extra is absent it defaults to false, so the screen opens view-only with the
        // button row hidden.
        isSign = getIntent().getBooleanExtra("isSign", false);

        initUI();

    }

    private void initUI(){

        FrameLayout lay_back = (FrameLayout)findViewById(R.id.lay_back);
        lay_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });

        // The address is fixed, so every caller sees the same policy page regardless of isSign.
        mUrl = "https://svc.example/app/etc/policy.php?req_type=POLICY_SERVICE";

        web_main = (WebView) findViewById(R.id.web_main);
        web_main.loadUrl(mUrl);

        lay_btns = (LinearLayout)findViewById(R.id.lay_btns);

        if(isSign){
            lay_btns.setVisibility(View.VISIBLE);

            // 동의 버튼
            Button btn_pack1 = (Button)findViewById(R.id.btn_pack1);
            btn_pack1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        //동의 했다고 보내자!!
                        setResult(1);
                        // Agree is the only path that returns result 1, and it is set before
                        // finish so the caller receives it.
                        finish();
                }
            });

            // 닫기 버튼
            Button btn_pack2 = (Button)findViewById(R.id.btn_pack2);
            btn_pack2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close routes through onBackPressed so it returns the same result 2 as the
                    // back area and the system back key.
                    onBackPressed();
                }
            });

        }else {
            lay_btns.setVisibility(View.GONE);
        }


    }

    /**
     * Overridden so that every exit other than agree reports result 2 instead of the default
     * cancelled result.
     */
    @Override
    public void onBackPressed() {
        // 인트로단에서 닫은거 여부 결정
        setResult(2);
        finish();
    }
}
