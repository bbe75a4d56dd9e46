/*
 * Base for the screen tests. Before each test it starts the forum server from its data file and
 * points the configured module at it; after each test it stops the server. settle, row and texts
 * let tests wait for the app's background work and read cards as lists of strings.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumModule;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app as the manifest joins it, against the forum server stand-in on a free port of this
 * machine; and helpers that wait for the app's work and read what a view shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
    /**
     * Robolectric created this application from the manifest, so its onCreate has already read
     * config.properties and built the stores.
     */
    protected final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
    protected ForumServer server;
    protected ForumModule module;

    @Before
    public void serve() throws IOException {
        server = new ForumServer(Paths.get("stubs/forum-server/forum-data.txt"), 0);
        // The same ForumModule object the store holds, so changing its url, forumConfig or user
        // changes what the app sees.
        module = app.forumStore.getModule(app.config.forumModuleId);
        module.url = "http://127.0.0.1:" + server.http.getAddress().getPort();
    }

    @After
    public void stop() {
        server.http.stop(0);
    }

    /** Waits until the background tasks started so far, and what their results start in turn, are done. */
    public static void settle() throws InterruptedException {
        // Three rounds let work started by a result be waited for in the next round; deeper chains
        // are not covered.
        for (int round = 0; round < 3; round++) {
            CountDownLatch done = new CountDownLatch(1);
            // The serial executor runs this only after every task queued before it, so the latch
            // opens once those tasks are done. The wait gives up after ten seconds without
            // failing.
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            done.await(10, TimeUnit.SECONDS);
            // Runs the onPostExecute callbacks and other posts waiting on the main thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The row of the card whose texts hold the label. */
    public static View row(ViewGroup card, String label) {
        // Starts at 1 to skip the card's header, which is child 0.
        for (int i = 1; i < card.getChildCount(); i++) {
            if (texts(card.getChildAt(i)).contains(label)) {
                return card.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + label + " in " + texts(card));
    }

    /** The non-empty texts of the visible text views in the view, in drawing order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // GONE and INVISIBLE views count as empty, along with all their children.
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
}
