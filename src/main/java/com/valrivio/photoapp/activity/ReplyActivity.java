package com.valrivio.photoapp.activity;

import android.os.Bundle;

import com.valrivio.photoapp.R;

/** Shown once a review has been sent. */
public class ReplyActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);
    }
}
