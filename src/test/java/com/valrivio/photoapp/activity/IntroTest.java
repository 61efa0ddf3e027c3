/*
 * Runs the Intro start sequence against the AppServer: version check, app info, stored or in-app
 * login, notice popups, then MainActivity. Each test shapes server.data or PreferData before
 * starting. It then steps through the popups Intro starts, checking each request code and
 * answering with receiveResult. A result of 1 or 2 stands for the left or right button, as
 * PopupActivity returns them. PreferData keeps state across the starts within one test, which is
 * how the read notices and the accepted terms are checked.
 */
package com.valrivio.photoapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.valrivio.photoapp.App;
import com.valrivio.photoapp.R;
import com.valrivio.photoapp.ServerTest;
import com.valrivio.photoapp.data.PreferData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class IntroTest extends ServerTest {
    /** Starts Intro as the launcher would, the storage permission granted. */
    private Intro start(Intent intent) {
        // Both storage permissions are granted before Intro is built, so it starts with them
        // already held.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(Intro.class, intent).setup().get();
    }

    private void addNotice(String idx, String title, String procCd) throws Exception {
        // Appends a notice marked as a popup and activated, with an end date far ahead. The idx
        // also serves as its ordered_no, and its contents are the title plus " in detail".
        server.data.getJSONArray("notices").put(new JSONObject().put("board_idx", idx).put("title", title)
                .put("contents", title + " in detail").put("is_popup", "Y").put("regdate", "2024-06-01")
                .put("start_date", "2024-06-01").put("end_date", "2099-12-31").put("ordered_no", idx)
                .put("is_activated", "Y").put("category_type", "1").put("proc_cd", procCd));
    }

    private static String msg(IntentForResult popup) {
        return popup.intent.getStringExtra(PopupActivity.EXTRA_MSG);
    }

    @Test
    public void startChecksVersionLoadsInfoLogsInShowsNoticeThenMain() throws Exception {
        // With app_version raised, the first popup Intro starts has request code 999. Answering 2
        // declines it, and the start carries on.
        server.data.getJSONObject("version").put("app_version", "2");
        addNotice("7", "Summer sale", "");
        // Stored credentials make Intro log in by itself during the start.
        PreferData.setLoginID("demo@photoapp.test");
        PreferData.setLoginPW("demo1234");
        Intro intro = start(null);

        IntentForResult popup = next(intro, PopupActivity.class);
        assertEquals(999, popup.requestCode);
        shadowOf(intro).receiveResult(popup.intent, 2, null);
        popup = next(intro, PopupActivity.class);
        assertEquals(997, popup.requestCode);
        assertTrue(msg(popup).startsWith("Summer sale"));
        // By the time the notice shows, the app info has filled albumname and the stored login has
        // given index 1.
        assertEquals("Mini Book", App.getInstance().albumname[0]);
        assertEquals(1, PreferData.getLoginIDX());

        // Answering 1 to the notice leads to MainActivity with push_type 10. MainActivity then
        // shows the notice's full contents in its own popup.
        shadowOf(intro).receiveResult(popup.intent, 1, null);
        Intent main = next(intro, MainActivity.class).intent;
        assertEquals("10", main.getStringExtra("push_type"));
        MainActivity act = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals("Summer sale in detail", msg(next(act, PopupActivity.class)));
    }

    @Test
    public void inAppLoginShowsTheTermsOnce() throws Exception {
        // In-app login passes id, key and mkey as extras instead of using stored credentials.
        Intent in = new Intent(App.getInstance(), Intro.class).putExtra("id", "inapp-demo").putExtra("key", "demo-key").putExtra("mkey", "m1");
        Intro intro = start(in);
        IntentForResult law = next(intro, LawActivity.class);
        // The terms come first, with request code 1222, and the login has already set index 1.
        assertEquals(1222, law.requestCode);
        assertEquals(1, PreferData.getLoginIDX());
        LawActivity terms = Robolectric.buildActivity(LawActivity.class, law.intent).setup().get();
        terms.findViewById(R.id.btn_pack1).performClick();
        shadowOf(intro).receiveResult(law.intent, shadowOf(terms).getResultCode(), null);
        next(intro, MainActivity.class);

        // A second start with the same extras goes straight to MainActivity, because the terms
        // accepted above are remembered.
        next(start(in), MainActivity.class);
    }

    @Test
    public void wrongPasswordShowsTheServersWordThenResetsTheStoredLogin() throws Exception {
        PreferData.setLoginID("demo@photoapp.test");
        PreferData.setLoginPW("wrong");
        Intro intro = start(null);
        IntentForResult popup = next(intro, PopupActivity.class);
        // A refused login shows the server's own message under request code 1203.
        assertEquals(1203, popup.requestCode);
        assertEquals("아이디 또는 비밀번호가 맞지 않습니다.", msg(popup));

        // Answering 1 starts MainActivity with reset set to true. It also clears the stored id to
        // empty and the index to -1.
        shadowOf(intro).receiveResult(popup.intent, 1, null);
        assertTrue(next(intro, MainActivity.class).intent.getBooleanExtra("reset", false));
        assertEquals("", PreferData.getLoginID());
        assertEquals(-1, PreferData.getLoginIDX());
    }

    @Test
    public void noServerShowsTheNetworkPopupAndCloses() throws Exception {
        // With no server, Intro shows the network popup and finishes on its own.
        server.stop();
        Intro intro = start(null);
        assertTrue(msg(next(intro, PopupActivity.class)).startsWith("네트워크가 불안정합니다."));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void mandatoryUpdateClosesWhenRefused() throws Exception {
        // When is_mandatory is Y, the update popup uses request code 998. Declining it with 2
        // closes Intro.
        server.data.getJSONObject("version").put("app_version", "2").put("is_mandatory", "Y");
        Intro intro = start(null);
        IntentForResult popup = next(intro, PopupActivity.class);
        assertEquals(998, popup.requestCode);
        shadowOf(intro).receiveResult(popup.intent, 2, null);
        assertTrue(intro.isFinishing());
    }

    @Test
    public void noticesReadAreNotShownAgainAndAnEndNoticeStopsTheApp() throws Exception {
        addNotice("7", "First", "");
        addNotice("8", "Second", "");
        // Notice 7 is marked read beforehand, so only 8 shows. The read list then grows to the
        // comma-separated "7,8".
        PreferData.setNoticePopup("7");
        Intro intro = start(null);
        IntentForResult popup = next(intro, PopupActivity.class);
        assertTrue(msg(popup).startsWith("Second"));
        assertEquals("7,8", PreferData.getNoticePopup());
        shadowOf(intro).receiveResult(popup.intent, 2, null);
        next(intro, MainActivity.class);

        // Once both notices are read, a new start goes straight to MainActivity.
        next(start(null), MainActivity.class);

        // A notice with proc_cd 20002 is shown under request code 1111 instead.
        addNotice("9", "Service ends", "20002");
        popup = next(start(null), PopupActivity.class);
        assertEquals(1111, popup.requestCode);
        assertTrue(msg(popup).startsWith("Service ends"));
    }
}
