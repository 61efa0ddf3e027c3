/*
 * Checks how GcmIntentService answers pushes against the fake server from ServerTest. A push of
 * type "20" should bring the stored push id "reg-2" to the server's first user. A push of type
 * "10" should post a notification showing the message, whose tap intent opens Intro with the push
 * type as an extra.
 */
package com.valrivio.photoapp.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.valrivio.photoapp.App;
import com.valrivio.photoapp.ServerTest;
import com.valrivio.photoapp.activity.Intro;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest extends ServerTest {
    /** Delivers a push as the device's push client would: a RECEIVE intent to GcmIntentService. */
    private static void push(String type) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Your book is ready")
                .putExtra("push_type", type);
        // Robolectric creates the service and runs its intent handler on the test thread, without
        // the system delivering the intent.
        Robolectric.buildIntentService(GcmIntentService.class, intent).create().handleIntent();
    }

    @Test
    public void pushType20LogsInAgainAndOthersPostANotificationOpeningIntro() throws Exception {
        // These stored login details and push id are what the type "20" push works from; "reg-2"
        // is what the test later looks for on the server.
        PreferData.setLoginIDX(1);
        PreferData.setLoginID("demo@photoapp.test");
        PreferData.setLoginPW("demo1234");
        PreferData.setPush("reg-2");
        push("20");
        JSONObject user = server.data.getJSONArray("users").getJSONObject(0);
        // Waits until the server record changes, since the push id can reach the server after
        // handleIntent returns.
        waitFor(() -> user.getString("push").equals("reg-2"));

        push("10");
        NotificationManager nm = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) relies on the type "20" push having posted no notification before this one.
        Notification note = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Your book is ready", shadowOf(note).getContentText());
        Intent open = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(Intro.class.getName(), open.getComponent().getClassName());
        assertEquals("10", open.getStringExtra("push_type"));
    }
}
