/*
 * Base for the app tests: one HTTP site per test class, with the JVM's proxy settings sending the
 * app's requests to it, plus helpers that open screens and wait on background work. After each
 * test the purchase state is reset, because isVIP is static and would otherwise carry into the
 * next test.
 */
package com.galleto.hearthstonebestdecks;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.galleto.hearthstonebestdecks.util.IabHelper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.function.BooleanSupplier;

import standin.StandInSite;

/**
 * Runs the app against the stand-in deck sites, which the JVM's http proxy settings point at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static StandInSite site;

    @BeforeClass
    public static void startSite() throws Exception {
        // Port 0 lets the site take any free port, and the real port is read back for the proxy.
        site = StandInSite.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(site.port()));
    }

    @AfterClass
    public static void stopSite() {
        site.stop();
    }

    @After
    public void unpay() {
        MainActivity.isVIP = false;
        IabHelper.setAnswersPaid(false);
    }

    /** Runs the main looper while background work goes on, until done holds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of 25 ms, about ten seconds; if done still fails after that, the
        // assertion fails the test.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Holds the app's background tasks until the test runs them with runAll. */
    static PausedExecutorService holdBackgroundTasks() {
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTasks queue on this executor until runAll, so a test can check state between a task
        // being submitted and being run.
        ShadowPausedAsyncTask.overrideExecutor(background);
        return background;
    }

    /** Taps a category on the home screen; gives the intent of the activity it starts. */
    static Intent tapCategory(int row) {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        ((ListView) home.findViewById(R.id.categoryListView)).performItemClick(null, row, row);
        return shadowOf(home).getNextStartedActivity();
    }

    static MainActivity openCategory(int row) {
        return Robolectric.buildActivity(MainActivity.class, tapCategory(row)).setup().get();
    }

    static MainActivity openList(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("category_url_extra", url).putExtra("category_title_extra", "List");
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static DecksListView decks(MainActivity activity) {
        return (DecksListView) activity.findViewById(R.id.decksListView);
    }

    static int count(ListView list) {
        // Zero before an adapter is set, so a wait can begin before the first load arrives.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    static CharSequence text(ListView list, int row, int textViewId) {
        // Builds the row anew from the adapter, so rows that are not on screen can be read.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(textViewId)).getText();
    }
}
