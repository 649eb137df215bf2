package com.galleto.hearthstonebestdecks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Starts the app on its host, Robolectric: the manifest's launcher activity, then prints what each
 * screen shows. Not a test: the README's start command runs it.
 * -Dsite=HOST:PORT points the JVM's http proxy at the stand-in deck sites. -Dsteps=A,B,... walks
 * on: a number taps that row of the screen's list, a name clicks the view or menu item of that id.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    @Test
    public void launch() throws Exception {
        String site = System.getProperty("site");
        if (site != null) {
            System.setProperty("http.proxyHost", site.split(":")[0]);
            System.setProperty("http.proxyPort", site.split(":")[1]);
        }
        open(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));

        for (String step : System.getProperty("steps", "").split(",")) {
            if (step.isEmpty()) {
                continue;
            }
            Activity screen = screens.peek().get();
            System.out.println("> " + step);
            if (step.matches("\\d+")) {
                ListView list = views(screen.getWindow().getDecorView(), ListView.class).get(0);
                int row = Integer.parseInt(step);
                list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
            } else {
                int id = screen.getResources().getIdentifier(step, "id", screen.getPackageName());
                if (screen.findViewById(id) != null) {
                    screen.findViewById(id).performClick();
                } else {
                    shadowOf(screen).clickMenuItem(id);
                }
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                screens.peek().pause().stop();
                open(next);
            } else {
                if (next != null) {
                    System.out.println("started: " + next.getAction() + " " + next.getDataString());
                }
                if (screen.isFinishing()) {
                    screens.pop().pause().stop().destroy();
                    screens.peek().restart().resume();
                }
                show();
            }
        }
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        screens.push(Robolectric.buildActivity(type, intent).setup());
        show();
    }

    /** Lets the background loads end, then prints the title, texts, list rows, toast and dialog. */
    private void show() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Activity screen = screens.peek().get();
        System.out.println("== " + screen.getTitle());
        print(screen.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
    }

    private void print(View root) {
        for (AdapterView<?> list : views(root, AdapterView.class)) {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                StringBuilder row = new StringBuilder("  [" + i + "]");
                for (TextView text : views(list.getAdapter().getView(i, null, list), TextView.class)) {
                    row.append(" | ").append(text.getText());
                }
                System.out.println(row);
            }
        }
        for (TextView text : views(root, TextView.class)) {
            if (text.isShown() && text.getText().length() > 0) {
                System.out.println("  " + text.getText());
            }
        }
    }

    /** The views of a type under root, in order, not looking inside lists. */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup && !(root instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
