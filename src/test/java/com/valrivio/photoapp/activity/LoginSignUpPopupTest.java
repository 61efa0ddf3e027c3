/*
 * Checks, without a server, the warnings the login and sign-up screens raise for empty fields, and
 * the two answers PopupActivity gives. A warning is read from the PopupActivity request the click
 * starts, as its EXTRA_TITLE. Both screens check the id before the password. So an empty form
 * warns about the id, and filling only the id moves the warning to the password.
 */
package com.valrivio.photoapp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.valrivio.photoapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginSignUpPopupTest {
    /**
     * Fails unless the next activity started for a result is PopupActivity, so a click that starts
     * nothing or starts another screen is caught.
     */
    private static ShadowActivity.IntentForResult clickAndGetPopup(BaseActivity act, int buttonId) {
        act.findViewById(buttonId).performClick();
        ShadowActivity.IntentForResult popup = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(PopupActivity.class.getName(), popup.intent.getComponent().getClassName());
        return popup;
    }

    @Test
    public void loginRefusesAnEmptyIdThenAnEmptyPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(login.getString(R.string.warning_login_id),
                clickAndGetPopup(login, R.id.btn_login).intent.getStringExtra(PopupActivity.EXTRA_TITLE));

        ((EditText) login.findViewById(R.id.edt_id)).setText("a@b.com");
        assertEquals(login.getString(R.string.warning_login_pw),
                clickAndGetPopup(login, R.id.btn_login).intent.getStringExtra(PopupActivity.EXTRA_TITLE));
    }

    @Test
    public void signUpRefusesAnEmptyIdThenAnEmptyPassword() {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        assertEquals(signUp.getString(R.string.warning_login_id),
                clickAndGetPopup(signUp, R.id.btn_signup).intent.getStringExtra(PopupActivity.EXTRA_TITLE));

        ((EditText) signUp.findViewById(R.id.edt_id)).setText("a@b.com");
        assertEquals(signUp.getString(R.string.warning_login_pw),
                clickAndGetPopup(signUp, R.id.btn_signup).intent.getStringExtra(PopupActivity.EXTRA_TITLE));
    }

    @Test
    public void popupButtonsAnswerOneAndTwo() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // makePopup takes a request code, title, message and two button labels. The intent it
        // starts is reused below for two separate popups.
        login.makePopup(42, "t", "m", "left", "right");
        Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;

        PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, intent).setup().get();
        assertEquals("m", ((TextView) popup.findViewById(R.id.txt_msg)).getText().toString());
        popup.findViewById(R.id.btn_left).performClick();
        // The left button sets result 1.
        assertEquals(1, shadowOf(popup).getResultCode());

        // A fresh popup is built from the same intent because the first one has already set its
        // result.
        popup = Robolectric.buildActivity(PopupActivity.class, intent).setup().get();
        popup.findViewById(R.id.btn_right).performClick();
        assertEquals(2, shadowOf(popup).getResultCode());
    }
}
