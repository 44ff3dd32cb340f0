/*
 * Base class for the Robolectric app tests. Before each test a BackendServer is started on port
 * 18080 and the MyApplication statics dataConfig and redPointNews are reset; after it the server
 * is stopped. Server answers arrive on other threads, so the helpers pump the main looper: waitFor
 * until a condition holds within 10 seconds, settle for a fixed half second. The other helpers
 * open activities, follow the intents they start, read the latest toast, collect visible texts and
 * save the drawn screen as a PNG.
 */
package com.alvetix.rbwdjdo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvetix.rbwdjdo.bean.RedPointNews;
import com.alvetix.rbwdjdo.module.base.activity.HomeActivity;
import com.alvetix.rbwdjdo.utils.MyApplication;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the app in Robolectric against the backend stand-in on the address the app's setting
 * names; each test starts from the seed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    protected BackendServer server;

    @Before
    public void startServer() {
        server = BackendServer.start(18080);
        // These statics outlive a single test in the same process, so they are reset here to keep
        // one test's config and red-point state out of the next.
        MyApplication.dataConfig = null;
        MyApplication.redPointNews = new RedPointNews();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main thread until the condition holds (answers come from another thread). */
    public static void waitFor(Callable<Boolean> condition) {
        // Polls every 20 ms of real time. An exception from the condition, such as a view not yet
        // there, ends the wait at once as an AssertionError instead of being retried.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out");
    }

    /** Lets the answers of the requests under way arrive. */
    public static void settle() {
        // Unlike waitFor there is no condition: it always idles the main looper for 500 ms, ending
        // early only if interrupted.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Starts the launcher as the user does and waits for the home screen. */
    public static HomeActivity startApp() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // The home screen counts as ready once nearby_lv is inflated; settle then lets the
        // requests it started answer.
        waitFor(() -> controller.get().findViewById(R.id.nearby_lv) != null);
        settle();
        return controller.get();
    }

    /** Signs in through the launcher, which then closes. */
    public static void signIn() {
        Robolectric.buildActivity(HomeActivity.class,
                new Intent().putExtra("goBackOnlyFinish", true)).setup();
        waitFor(() -> MyApplication.user != null);
    }

    /** With no user: sign-in through the launcher, which opens the screen again. */
    public static Intent gate(Intent intent, Class<? extends Activity> type) {
        MyApplication.user = null;
        // Only created, not started: with user null the gated screen must already be finishing,
        // and the intent it started is handed to HomeActivity.
        Activity gated = Robolectric.buildActivity(type, intent).create().get();
        assertTrue(gated.isFinishing());
        HomeActivity signIn = Robolectric.buildActivity(HomeActivity.class, nextStarted(gated)).setup().get();
        waitFor(signIn::isFinishing);
        Intent back = nextStarted(signIn);
        // Sign-in must end by starting the gated class again; that intent is returned so the
        // caller can open it.
        assertEquals(type.getName(), back.getComponent().getClassName());
        return back;
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        settle();
    }

    /** The texts of the visible text views, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // A view that is INVISIBLE or GONE hides its whole subtree, and text views with empty text
        // are skipped, giving a depth-first list of non-empty texts.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    public static void screenshot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, since a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
