/*
 * Builds a title request from the text field when the send button is pressed and sends it through
 * a new App.Uploader. The screen closes once finishAllSend is called, and the shared uploader is
 * dropped when the screen is destroyed.
 */
package com.valrivio.photoapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valrivio.photoapp.App;
import com.valrivio.photoapp.R;

/** A title typed and sent (2109) through App.uploader. */
public class AddTitleActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addtitle);

        final EditText edt_title = (EditText) findViewById(R.id.edt_title);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press replaces App.uploader, which starts a new first send through the
                // queue. Concatenating with "" turns the Editable into a String.
                App.getInstance().uploader = new App.Uploader(AddTitleActivity.this, "" + edt_title.getText());
                App.getInstance().uploader.uploadTitle();
            }
        });
    }

    /** NetManager calls this once the title is stored. */
    public void finishAllSend() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the shared App.uploader, whose request was built with this activity.
        App.getInstance().clearUpload();
    }
}
