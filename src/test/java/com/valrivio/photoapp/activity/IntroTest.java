package com.valrivio.photoapp.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.valrivio.photoapp.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {
    private HttpServer mServer;

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop(0);
        }
    }

    @Test
    public void introAsksForInitInfoAndItsAnswerReachesTheApp() throws Exception {
        final List<String> requests = new CopyOnWriteArrayList<>();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        mServer.createContext("/api", exchange -> {
            requests.add(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), "utf-8"), "utf-8"));
            byte[] body = ("{\"list\":{\"album\":[{\"album_code\":\"7\",\"album_cost\":\"900\",\"photo_count\":\"24\","
                    + "\"album_name\":\"A\"}],\"package\":[],\"payment\":[]},\"info\":{\"common\":{\"main_movie_url\":\"\"}}}")
                    .getBytes("utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();

        Robolectric.buildActivity(Intro.class, new Intent()).setup();
        long end = System.currentTimeMillis() + 10000;
        while (App.z().albumcode == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals("req_type=IN_APP_AUTH_INIT_INFO", requests.get(0));
        assertArrayEquals(new int[]{7}, App.z().albumcode);
        assertArrayEquals(new int[]{900}, App.z().albumprice);
    }

    @Test
    public void noServerShowsTheNetworkPopupAndIntroCloses() throws Exception {
        Intro intro = Robolectric.buildActivity(Intro.class, new Intent()).setup().get();
        ShadowActivity.IntentForResult popup = null;
        long end = System.currentTimeMillis() + 10000;
        while (popup == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            popup = shadowOf(intro).getNextStartedActivityForResult();
            Thread.sleep(20);
        }
        assertEquals(PopupActivity.class.getName(), popup.intent.getComponent().getClassName());
        assertEquals(1204, popup.requestCode);
        assertTrue(intro.isFinishing());
    }
}
