/*
 * Checks the deck list screen against both deck sites: first-page contents, paging that appends a
 * second page, empty results, leaving early, tapping a deck, refreshing to another URL, and class
 * pages. Most tests wait on the row count while the main looper runs. Where order matters,
 * background tasks are held and released with runAll so that each step of a load can be checked.
 */
package com.galleto.hearthstonebestdecks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;

public class DeckListTest extends AppTest {
    /**
     * A list URL on each site; later tests build their search URLs from these.
     */
    static final String TOURNAMENT = "http://www.hearthstonetopdecks.com/deck-category/style/tournament";
    static final String LADDER = "http://www.hearthpwn.com/decks?filter-deck-type=ladder";

    /**
     * Reads back which drawable resource the row's class icon was made from.
     */
    static int icon(DecksListView list, int row) {
        View view = list.getAdapter().getView(row, null, list);
        return shadowOf(((ImageView) view.findViewById(R.id.deckClassImageView)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void categoryOfEachSiteListsItsFirstPage() throws Exception {
        MainActivity tournament = openCategory(0);
        assertEquals("Top Tournament Decks", tournament.getTitle());
        DecksListView list = decks(tournament);
        waitFor(() -> count(list) >= 10);
        assertEquals("Token Druid", text(list, 0, R.id.deckNameTextView).toString());
        assertEquals("92", text(list, 0, R.id.deckRatingTextView).toString());
        assertEquals("6400", text(list, 0, R.id.deckCostTextView).toString());
        assertEquals(R.drawable.druid, icon(list, 0));
        // Row 3 is a wild deck: its cost shows "W" before the number, and only that "W" is bold,
        // so the span ends at 1.
        Spanned wild = (Spanned) text(list, 3, R.id.deckCostTextView);
        assertEquals("W9800", wild.toString());
        StyleSpan bold = wild.getSpans(0, wild.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals(1, wild.getSpanEnd(bold));

        MainActivity ladder = openCategory(1);
        assertEquals("Top Ladder Decks", ladder.getTitle());
        DecksListView ladderList = decks(ladder);
        // The ladder category lists exactly 12 decks, and row 10 has the demon hunter icon.
        waitFor(() -> count(ladderList) == 12);
        assertEquals("Face Hunter", text(ladderList, 0, R.id.deckNameTextView).toString());
        assertEquals("142", text(ladderList, 0, R.id.deckRatingTextView).toString());
        assertEquals("1500", text(ladderList, 0, R.id.deckCostTextView).toString());
        assertEquals(R.drawable.hunter, icon(ladderList, 0));
        assertEquals("W10400", text(ladderList, 3, R.id.deckCostTextView).toString());
        assertEquals(R.drawable.demonhunter, icon(ladderList, 10));
    }

    @Test
    public void nextPageIsAppendedToTheSameListOnEachSite() throws Exception {
        // With tasks held, each load runs only on runAll, so the first and second pages can be
        // told apart.
        PausedExecutorService background = holdBackgroundTasks();
        String[][] sites = {{TOURNAMENT, "Aggro Demon Hunter"}, {LADDER, "Budget Demon Hunter"}};
        for (String[] site : sites) {
            DecksListView list = decks(openList(site[0]));
            // The first runAll runs the first page's load, and the wait lets its result reach the
            // list.
            background.runAll();
            waitFor(() -> count(list) == 10);
            // Runs the second page's load in the background; the wait below then idles the looper
            // until its two rows are appended after the ten.
            background.runAll();
            assertEquals(10, count(list)); // the shown list changes on the UI thread only
            waitFor(() -> count(list) == 12);
            assertEquals(site[1], text(list, 10, R.id.deckNameTextView).toString());
        }
    }

    @Test
    public void emptySearchesAndMissingPagesLeaveTheListEmptyWithTheHint() throws Exception {
        // Three cases: a tournament search with no results, a ladder search with no results, and a
        // category page that does not exist; each must leave zero rows and show the hint.
        for (String url : new String[] {TOURNAMENT + "/?st=nothing&t_id=&f_id=&nc_id%5B%5D=",
                LADDER + "&filter-search=nothing", "http://www.hearthstonetopdecks.com/deck-category/style/none"}) {
            MainActivity activity = openList(url);
            View hint = activity.findViewById(R.id.hintTextViewDeckListFragment);
            waitFor(() -> hint.getVisibility() == View.VISIBLE);
            assertEquals(0, count(decks(activity)));
        }
        // After the three, the latest alert dialog is still showing.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void leavingAListBeforeItsEmptyPageArrivesIsSafe() throws Exception {
        // Loads are held so that the activity can be destroyed before its empty result comes back.
        PausedExecutorService background = holdBackgroundTasks();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("category_url_extra", LADDER + "&filter-search=nothing");
        Robolectric.buildActivity(MainActivity.class, intent).setup().pause().stop().destroy();
        // Passes if running the load and delivering its result to a destroyed activity throws
        // nothing.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappingADeckOpensItsPage() throws Exception {
        MainActivity ladder = openList(LADDER);
        DecksListView list = decks(ladder);
        waitFor(() -> count(list) >= 10);
        // Row 1 of the ladder list is the control warrior deck, whose page URL the view intent
        // carries.
        list.performItemClick(null, 1, 1);
        Intent browser = shadowOf(ladder).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.hearthpwn.com/decks/17-control-warrior", browser.getDataString());
    }

    @Test
    public void refreshReplacesTheListAndRestartsPaging() throws Exception {
        MainActivity adventure = openCategory(3);
        DecksListView list = decks(adventure);
        // The adventure category has 3 decks; a refresh to TOURNAMENT must replace them rather
        // than add to them, giving 12.
        waitFor(() -> count(list) == 3);
        DeckListFragment fragment = (DeckListFragment) adventure.getFragmentManager().findFragmentByTag("DeckListFragment");
        fragment.RefreshDeckList(TOURNAMENT);
        waitFor(() -> count(list) == 12);
        assertEquals("Token Druid", text(list, 0, R.id.deckNameTextView).toString());
        assertEquals("Reno Mage", text(list, 11, R.id.deckNameTextView).toString());
        // Scrolling down first shows that a later refresh still starts the new list at row 0.
        list.setSelection(11);
        waitFor(() -> list.getFirstVisiblePosition() > 0);

        fragment.RefreshDeckList(LADDER);
        // The count alone is already 12 from the old list, so the wait also checks that the first
        // name changed.
        waitFor(() -> count(list) == 12 && text(list, 0, R.id.deckNameTextView).toString().equals("Face Hunter"));
        assertEquals("Budget Demon Hunter", text(list, 10, R.id.deckNameTextView).toString());
    }

    @Test
    public void classPageTakesTheClassFromItsTitle() throws Exception {
        DecksListView list = decks(openList("http://www.hearthstonetopdecks.com/deck-class/demon-hunter"));
        waitFor(() -> count(list) == 1);
        // The class comes from the page title, as the slug "demon-hunter", which selects the demon
        // hunter icon.
        assertEquals("demon-hunter", ((DecksAdapter) list.getAdapter()).decks.get(0).getClassification());
        assertEquals(R.drawable.demonhunter, icon(list, 0));
    }
}
