package com.valrivio.photoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;
import java.util.concurrent.Callable;

import server.AppServer;

/** Base of the tests that run the app against the server stand-in, started in-process on the app's port. */
public abstract class ServerTest {
    protected AppServer server;

    @Before
    public void startServer() throws Exception {
        // Port 18080 is the one the app connects to; each test gets its own server.
        server = new AppServer(18080);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, its clock going on with real time, until cond holds (10 s at most). */
    protected static void waitFor(Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Moves the looper clock 20 ms and lets the same real time pass, so looper time keeps
            // pace with the server and other threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** The next activity the app starts (waiting for it; act is any of its screens); it must be a cls. */
    protected static IntentForResult next(Activity act, Class<?> cls) throws Exception {
        IntentForResult[] hit = new IntentForResult[1];
        // A lambda can only write through an effectively final reference, hence the one-slot array
        // holding the activity it fetched.
        waitFor(() -> (hit[0] = shadowOf(act).getNextStartedActivityForResult()) != null);
        assertEquals(cls.getName(), hit[0].intent.getComponent().getClassName());
        return hit[0];
    }
}
