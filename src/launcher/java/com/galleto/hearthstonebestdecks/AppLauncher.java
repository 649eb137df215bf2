/*
 * Boots the app's launcher activity under Robolectric, prints each screen as text, then replays
 * the -Dsteps list against whichever screen is on top. Screens live in a stack of activity
 * controllers. open pushes and sets up a new one. A step that starts an explicit activity pauses
 * and stops the top, then opens the next. A step that finishes the top pops and destroys it, then
 * restarts and resumes the one below. show follows every change, because it runs the main looper
 * so that background loads land before anything is printed.
 */
package com.galleto.hearthstonebestdecks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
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
 * -Dsite=HOST:PORT points the JVM's http proxy at the stand-in deck sites. -Dsave=NAME;TYPE;SEASON;
 * COST;CLASS CARDS TITLE;CLASS CARDS;NEUTRAL CARDS TITLE;NEUTRAL CARDS first stores a saved deck.
 * -Dsteps=A,B,... walks on: a number taps that row of the screen's list (on a screen without one,
 * its clickable view of that number), a name clicks the view or menu item of that id, or else
 * the dialog's button of that label.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    /**
     * Stack of live screens; the top is the one steps act on, and peek on an empty stack gives
     * null.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    @Test
    public void launch() throws Exception {
        // The value must be HOST:PORT; with no colon, index 1 is out of range and the run stops.
        String site = System.getProperty("site");
        if (site != null) {
            System.setProperty("http.proxyHost", site.split(":")[0]);
            System.setProperty("http.proxyPort", site.split(":")[1]);
        }
        String save = System.getProperty("save");
        if (save != null) {
            // The -1 limit keeps trailing empty fields, so a deck whose last fields are empty
            // still yields eight entries; fewer than eight semicolon-separated fields makes a
            // later index throw.
            String[] fields = save.split(";", -1);
            SavedDeck deck = new SavedDeck();
            deck.name = fields[0];
            deck.type = fields[1];
            deck.season = fields[2];
            deck.cost = fields[3];
            deck.classCardTitle = fields[4];
            deck.classCardContent = fields[5];
            deck.neutralCardTitle = fields[6];
            deck.neutralCardContent = fields[7];
            // Stored before any screen opens, so a saved-deck list read at resume already holds
            // it.
            deck.save();
        }
        // Resolves the manifest's launcher intent, whose explicit component open loads by class
        // name.
        open(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));

        // With no steps the split gives one empty string, which the empty check skips, as it does
        // with doubled commas.
        for (String step : System.getProperty("steps", "").split(",")) {
            if (step.isEmpty()) {
                continue;
            }
            Activity screen = screens.peek().get();
            System.out.println("> " + step);
            View root = screen.getWindow().getDecorView();
            // A number taps a list row when the screen has a list; the first list in tree order is
            // used.
            if (step.matches("\\d+") && !views(root, ListView.class).isEmpty()) {
                ListView list = views(root, ListView.class).get(0);
                int row = Integer.parseInt(step);
                // The row view is built fresh from the adapter, and the row number is passed as
                // both position and id.
                list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
            } else if (step.matches("\\d+")) {
                List<View> clickable = new ArrayList<>();
                for (View view : views(root, View.class)) {
                    if (view.hasOnClickListeners()) {
                        clickable.add(view);
                    }
                }
                clickable.get(Integer.parseInt(step)).performClick();
            } else {
                // getIdentifier gives 0 when the app has no id of that name, so the step is then
                // taken as a dialog button label.
                int id = screen.getResources().getIdentifier(step, "id", screen.getPackageName());
                if (id == 0) {
                    // Every TextView in the latest dialog whose text equals the step, ignoring
                    // case, is clicked; buttons match because they are TextViews, and two matches
                    // are both clicked.
                    for (TextView button : views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class)) {
                        if (button.getText().toString().equalsIgnoreCase(step)) {
                            button.performClick();
                        }
                    }
                } else if (screen.findViewById(id) != null) {
                    screen.findViewById(id).performClick();
                } else {
                    shadowOf(screen).clickMenuItem(id);
                }
            }
            // Reading the next started intent also takes it off the queue, so each start is
            // handled once.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Only an explicit intent names a class to open; an implicit one, such as a view
            // intent for a deck page, is only printed.
            if (next != null && next.getComponent() != null) {
                screens.peek().pause().stop();
                open(next);
            } else {
                if (next != null) {
                    System.out.println("started: " + next.getAction() + " " + next.getDataString());
                }
                // A finished screen is destroyed, and the one below is brought back through
                // restart and resume, which reruns its onResume.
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

    /**
     * Lets the background loads end, drawing the screen so that images load, then prints the title,
     * texts, images, list rows, toast and dialog.
     */
    private void show() throws InterruptedException {
        Activity screen = screens.peek().get();
        // Drawing needs a target; a 480 by 800 bitmap gives the views a canvas so that image loads
        // start.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // 40 rounds of 50 ms give about two seconds for posted work and image loads to finish
        // before printing.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            screen.getWindow().getDecorView().draw(canvas);
            Thread.sleep(50);
        }
        System.out.println("== " + screen.getTitle());
        print(screen.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView());
        }
        // Reset after printing, so the same toast is not printed again after the next step.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
    }

    private void print(View root) {
        // List rows print first, as "  [0] | text | text", one per adapter item, each built fresh
        // because rows off screen may not exist as children.
        for (AdapterView<?> list : views(root, AdapterView.class)) {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                StringBuilder row = new StringBuilder("  [" + i + "]");
                for (TextView text : views(list.getAdapter().getView(i, null, list), TextView.class)) {
                    row.append(" | ").append(text.getText());
                }
                System.out.println(row);
            }
        }
        // Then every shown TextView that has text, and every shown ImageView that has a drawable,
        // printed as "image WxH".
        for (View view : views(root, View.class)) {
            if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            } else if (view.isShown() && view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
                Drawable image = ((ImageView) view).getDrawable();
                System.out.println("  image " + image.getIntrinsicWidth() + "x" + image.getIntrinsicHeight());
            }
        }
    }

    /** The views of a type under root, in order, not looking inside lists. */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        // Depth-first, with root before its children; children of an AdapterView are skipped
        // because print lists rows from the adapter instead.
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
