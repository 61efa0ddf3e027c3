/*
 * Common base for the screens. On each resume it records itself in App.myact, opens PopupActivity
 * for two-button messages, and offers an empty hook for server replies that subclasses override.
 */
package com.valrivio.photoapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.valrivio.photoapp.App;
import com.valrivio.photoapp.data.NetData;

import org.json.JSONObject;

public class BaseActivity extends FragmentActivity {
    /**
     * Null here; subclasses that need it create it, as MainActivity does in onCreate.
     */
    protected Handler mHandler;

    @Override
    protected void onResume() {
        super.onResume();
        // Lets code outside the activity reach the screen currently in front.
        App.myact = this;
    }

    /** Shows PopupActivity; its answer comes back as onActivityResult(code, 1 for left, 2 for right). */
    public void makePopup(int code, String title, String msg, String left, String right) {
        Intent intent = new Intent(this, PopupActivity.class);
        intent.putExtra(PopupActivity.EXTRA_TITLE, title);
        intent.putExtra(PopupActivity.EXTRA_MSG, msg);
        intent.putExtra(PopupActivity.EXTRA_LEFT, left);
        intent.putExtra(PopupActivity.EXTRA_RIGHT, right);
        startActivityForResult(intent, code);
    }

    /**
     * Does nothing here. Subclasses override it and pick their reply by data.getCode().
     */
    public void onReceiveData(NetData data, JSONObject obj) {
    }

    public void hideKeyboard() {
        // When no view has focus there is no window token to use, so the keyboard is left alone.
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
