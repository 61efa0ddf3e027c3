/*
 * Drives the account screens end to end under Robolectric against the AppServer in the inherited
 * server field. Each test types into EditTexts, clicks buttons, then checks two things: the popup
 * the screen starts, and the JSON the server recorded in server.data. When one screen starts
 * another for a result, the test opens the started intent as a new activity. Where that result
 * matters, the test passes its result code back with receiveResult, as the system would on return.
 * Gallery's path is static state shared with the review test, which sets it before each pick.
 */
package com.valrivio.photoapp.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.valrivio.photoapp.App;
import com.valrivio.photoapp.R;
import com.valrivio.photoapp.ServerTest;
import com.valrivio.photoapp.data.PreferData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import server.AppServer;

/** The account screens' jobs against the server stand-in: login, sign-up, find password, review, title. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest extends ServerTest {
    /** The gallery's media provider: one picked image, its file in the DATA column; none without a path. */
    public static class Gallery extends ContentProvider {
        /**
         * The path handed back in the DATA column. It is static because Robolectric builds the
         * provider from the class, so the test can reach it only through the class.
         */
        static String sPath;

        /**
         * Returning true marks the provider as ready; it has nothing to load.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if (sPath != null) c.addRow(new Object[]{sPath});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports as a JPEG image.
            return "image/jpeg";
        }

        /**
         * Writes are not taken: insert gives back no uri, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Runs the activity through create, start and resume with the given intent. A null intent
     * suits screens that need no extras.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * The id must name an EditText in that activity's layout, or the cast throws.
     */
    private static void type(Activity act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    /**
     * The message text that a PopupActivity request carries under EXTRA_MSG.
     */
    private static String msg(IntentForResult popup) {
        return popup.intent.getStringExtra(PopupActivity.EXTRA_MSG);
    }

    @Test
    public void loginFromTheMainScreen() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.btn_login).performClick();
        // LoginActivity is opened with the very intent MainActivity started, so whatever extras
        // the main screen set reach it.
        LoginActivity login = open(LoginActivity.class, next(main, LoginActivity.class).intent);
        type(login, R.id.edt_id, "demo@photoapp.test");
        type(login, R.id.edt_pw, "demo1234");
        login.findViewById(R.id.btn_login).performClick();
        // The login finishes asynchronously, so the test waits until the screen is finishing and
        // App.mCurrentPackage has become 2. Reading PreferData earlier could still see the old
        // values.
        waitFor(() -> login.isFinishing() && App.mCurrentPackage == 2);
        assertEquals(1, PreferData.getLoginIDX());
        assertEquals("demo1234", PreferData.getLoginPW());
        assertEquals(5, App.mCurrentPackageCount);
    }

    @Test
    public void signUpWithTheTermsThenTheSameIdIsRefused() throws Exception {
        SignUpActivity signup = open(SignUpActivity.class, null);
        // Reading the terms starts LawActivity for a result. After btn_pack1 sets that activity's
        // result code, the code is handed back to the sign-up screen by hand.
        signup.findViewById(R.id.btn_read).performClick();
        IntentForResult law = next(signup, LawActivity.class);
        LawActivity terms = open(LawActivity.class, law.intent);
        terms.findViewById(R.id.btn_pack1).performClick();
        shadowOf(signup).receiveResult(law.intent, shadowOf(terms).getResultCode(), null);
        type(signup, R.id.edt_id, "new@photoapp.test");
        type(signup, R.id.edt_pw, "pw5678");
        type(signup, R.id.edt_pw2, "pw5678");
        signup.findViewById(R.id.btn_signup).performClick();
        IntentForResult done = next(signup, PopupActivity.class);
        // The completion popup is started with request code 100.
        assertEquals(100, done.requestCode);
        assertEquals("회원 가입이 완료되었습니다.", msg(done));
        assertEquals(2, PreferData.getLoginIDX());
        // The new user becomes the second entry of the server's users array, after the demo user
        // already stored there.
        assertEquals("new@photoapp.test", server.data.getJSONArray("users").getJSONObject(1).getString("id"));

        // A fresh screen accepts with btn_agree instead of the terms screen, then tries the demo
        // id that already exists. The popup carries the refusal.
        SignUpActivity again = open(SignUpActivity.class, null);
        again.findViewById(R.id.btn_agree).performClick();
        type(again, R.id.edt_id, "demo@photoapp.test");
        type(again, R.id.edt_pw, "pw");
        type(again, R.id.edt_pw2, "pw");
        again.findViewById(R.id.btn_signup).performClick();
        assertEquals("이미 가입된 아이디입니다.", msg(next(again, PopupActivity.class)));
    }

    @Test
    public void findPasswordMailsAKnownIdAndRefusesAnUnknownOne() throws Exception {
        FindPWActivity find = open(FindPWActivity.class, null);
        type(find, R.id.edt_id, "demo@photoapp.test");
        find.findViewById(R.id.btn_findpw).performClick();
        assertEquals("demo@photoapp.test 로 비밀번호를 보냈습니다.", msg(next(find, PopupActivity.class)));
        // The server keeps each mail it sends in its outbox array; the first entry is addressed to
        // the typed id.
        assertEquals("demo@photoapp.test", server.data.getJSONArray("outbox").getJSONObject(0).getString("to"));

        // The same screen is reused, so the next popup it starts is the answer for an id the
        // server does not know.
        type(find, R.id.edt_id, "nobody@photoapp.test");
        find.findViewById(R.id.btn_findpw).performClick();
        assertEquals("가입되지 않은 아이디입니다.", msg(next(find, PopupActivity.class)));
    }

    @Test
    public void writeAReviewWithAPickedImage() throws Exception {
        // A real JPEG is written into the app's files directory. Its name holds a space and
        // non-ASCII letters, and the path must survive both unchanged.
        File jpg = new File(App.getInstance().getFilesDir(), "내 사진.jpg");
        Bitmap bmp = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Cleared first because sPath is static and could still hold a path from an earlier test.
        Gallery.sPath = null;
        Robolectric.setupContentProvider(Gallery.class, "media");
        // The review is sent for a logged-in user, so the login index is set directly instead of
        // logging in.
        PreferData.setLoginIDX(1);

        // Both ids arrive as string extras; order_idx is checked later on the stored review.
        WriteReplyActivity write = open(WriteReplyActivity.class,
                new Intent(App.getInstance(), WriteReplyActivity.class).putExtra("order_idx", "31").putExtra("album_idx", "101"));
        write.findViewById(R.id.btn_add_content).performClick();
        // The add button starts a pick request for a result, and the test answers that request
        // itself twice.
        IntentForResult pick = shadowOf(write).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // a pick that the gallery has no row for leaves the photo empty
        shadowOf(write).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/4")));
        assertNull(((ImageView) write.findViewById(R.id.img_photo)).getDrawable());
        Gallery.sPath = jpg.getAbsolutePath();
        // With a path set, the provider now returns one row, and the photo view gets a drawable.
        shadowOf(write).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/5")));
        assertNotNull(((ImageView) write.findViewById(R.id.img_photo)).getDrawable());

        // The text mixes non-ASCII letters and an ampersand; the server must store it exactly as
        // typed.
        type(write, R.id.txt_input_text, "예쁜 앨범 & good");
        write.findViewById(R.id.btn_add_all).performClick();
        // Sending ends with ReplyActivity being started.
        next(write, ReplyActivity.class);
        JSONObject review = server.data.getJSONArray("reviews").getJSONObject(0);
        assertEquals("31", review.getString("order_idx"));
        assertEquals("예쁜 앨범 & good", review.getString("text"));
        // The server keeps the uploaded image as a file. Its bytes must equal the picked file's
        // bytes, so the upload has to send the file as it is, not a re-encoded bitmap.
        assertArrayEquals(Files.readAllBytes(jpg.toPath()), Files.readAllBytes(new File(review.getString("image")).toPath()));
    }

    @Test
    public void aTitleIsSentAgainUntilTheServerTakesIt() throws Exception {
        PreferData.setLoginIDX(1);
        // With the server stopped, the first send of the title cannot reach it.
        server.stop();
        AddTitleActivity add = open(AddTitleActivity.class, null);
        type(add, R.id.edt_title, "Our trip");
        add.findViewById(R.id.btn_send).performClick();
        // Half a second gives the screen time to try and fail. It must still be open afterwards,
        // because a failed send keeps it running.
        long later = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > later);
        assertFalse(add.isFinishing());

        // A new AppServer on port 18080 takes the stopped one's place, and the assertions below
        // read this new server's data. The screen's next attempt gets through, and it finishes.
        server = new AppServer(18080);
        server.start();
        waitFor(add::isFinishing);
        // The title is stored in the titles array of the first user, the one with login index 1.
        assertEquals("Our trip", server.data.getJSONArray("users").getJSONObject(0).getJSONArray("titles").getString(0));
        // After the send succeeds, the uploader field on App is back to null.
        assertNull(App.getInstance().uploader);
    }
}
