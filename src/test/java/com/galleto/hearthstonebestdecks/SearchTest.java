/*
 * Robolectric tests of the deck search screen. A category's deck list starts SearchActivity
 * through its search action, passing the list's category URL, and the form's spinners then fill
 * from the site pages. Its search button either starts a MainActivity results list on a query URL
 * or, while "noads" is unowned, shows an upgrade dialog. IabHelper's static paid flag and owned
 * SKUs, like MainActivity.isVIP, outlive any one activity, so tests that need a paid user set that
 * state before opening screens.
 */
package com.galleto.hearthstonebestdecks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.galleto.hearthstonebestdecks.util.IabHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTest {

    /** Opens the search form from a category's deck list, as its search action does. */
    static SearchActivity openSearch(int category) throws Exception {
        MainActivity list = openCategory(category);
        waitFor(() -> count(decks(list)) > 0);
        // The menu is clicked only once the list shows decks. The search activity is built from
        // the very intent the list started, so the form gets the category URL just checked.
        shadowOf(list).clickMenuItem(R.id.action_search);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(list.mCategoryUrl, intent.getStringExtra("category_url_extra"));
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    static Spinner spinner(Activity activity, int id) throws Exception {
        Spinner spinner = (Spinner) activity.findViewById(id);
        // Spinner.getAdapter() stays null until the form gives the spinner its options, so reading
        // counts or items any earlier would see an empty spinner.
        waitFor(() -> spinner.getAdapter() != null);
        return spinner;
    }

    /**
     * Walks the view tree depth first and clicks every Button whose text matches the label,
     * ignoring case. It doesn't stop at the first match, and views that are neither buttons nor
     * groups are skipped.
     */
    static void click(View root, String label) {
        if (root instanceof Button && ((Button) root).getText().toString().equalsIgnoreCase(label)) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                click(((ViewGroup) root).getChildAt(i), label);
            }
        }
    }

    /** The test's own purchase, through the billing stand-in. */
    static void buyNoAds(Activity activity) {
        IabHelper.setAnswersPaid(true);
        // The listener ignores the result; what matters is that, with purchases answering paid,
        // "noads" is now owned for every later inventory query.
        new IabHelper(activity, "").launchPurchaseFlow(activity, "noads", 1, (result, purchase) -> { }, "");
    }

    @Test
    public void searchFormOfEachSiteFillsItsSpinnersFromTheSite() throws Exception {
        SearchActivity topdecks = openSearch(0);
        assertTrue(topdecks.getFragmentManager().findFragmentByTag("SearchHearthstoneTopDecksFragment") != null);
        assertEquals(3, spinner(topdecks, R.id.searchDeckTypeTopdecks).getCount());
        assertEquals("Wild", spinner(topdecks, R.id.searchDeckFormatTopdecks).getItemAtPosition(2));
        assertEquals("Azure Drake", spinner(topdecks, R.id.searchNeutralCardsTopdecks).getItemAtPosition(4));

        // Category 2 opens the other site's form, which adds a cost spinner and reuses the
        // Topdecks ids for its format and neutral-card spinners.
        SearchActivity hearthpwn = openSearch(2);
        assertTrue(hearthpwn.getFragmentManager().findFragmentByTag("SearchHearthpwnFragment") != null);
        assertEquals(5, spinner(hearthpwn, R.id.searchDeckCost).getCount());
        assertEquals(2, spinner(hearthpwn, R.id.searchDeckFormatTopdecks).getCount());
        assertEquals("Loot Hoarder", spinner(hearthpwn, R.id.searchNeutralCardsTopdecks).getItemAtPosition(5));
    }

    @Test
    public void leavingASearchFormBeforeItsOptionsArriveIsSafe() throws Exception {
        PausedExecutorService background = holdBackgroundTasks();
        for (String url : new String[] {DeckListTest.TOURNAMENT, DeckListTest.LADDER}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("category_url_extra", url);
            // Each form is destroyed while its option loads are still held back. The held tasks
            // and the main looper then run, so their results reach a destroyed activity, and the
            // test passes as long as nothing throws.
            Robolectric.buildActivity(SearchActivity.class, intent).setup().pause().stop().destroy();
            background.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void unpaidSearchOffersTheUpgradeWhichFails() throws Exception {
        SearchActivity search = openSearch(0);
        spinner(search, R.id.searchDeckTypeTopdecks);
        search.findViewById(R.id.searchButtonTopdecks).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(dialog.getWindow().getDecorView(), "Cancel");
        assertFalse(dialog.isShowing());

        search.findViewById(R.id.searchButtonTopdecks).performClick();
        // With purchases answering unpaid, the upgrade fails: the failure toast shows, isVIP stays
        // false and no results list starts.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Upgrade Now");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("purchase failed:"));
        assertFalse(MainActivity.isVIP);
        assertNull(shadowOf(search).getNextStartedActivity());

        // A form whose options the site failed to give, searched with a blank name
        Intent missing = new Intent(search, SearchActivity.class).putExtra("category_url_extra", DeckListTest.TOURNAMENT + "-none");
        SearchActivity failed = Robolectric.buildActivity(SearchActivity.class, missing).setup().get();
        ((EditText) failed.findViewById(R.id.searchDeckNameTopdecks)).setText(" ");
        spinner(failed, R.id.searchDeckTypeTopdecks);
        failed.findViewById(R.id.searchButtonTopdecks).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void paidSearchListsTheMatchingDecks() throws Exception {
        IabHelper.setAnswersPaid(true);
        SearchActivity search = openSearch(0);
        ((EditText) search.findViewById(R.id.searchDeckNameTopdecks)).setText("token  druid");
        // Format position 1 gives f_id=standard and neutral card position 4 gives nc_id%5B%5D=104,
        // which is nc_id[] encoded; the untouched type spinner leaves t_id empty.
        spinner(search, R.id.searchDeckFormatTopdecks).setSelection(1);
        spinner(search, R.id.searchNeutralCardsTopdecks).setSelection(4);
        search.findViewById(R.id.searchButtonTopdecks).performClick();
        // This first click only brings up the upgrade dialog. Once the purchase succeeds, the next
        // click performs the search.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Upgrade Now");
        assertEquals(search.getString(R.string.purchase_success_message), ShadowToast.getTextOfLatestToast());
        assertTrue(MainActivity.isVIP);

        search.findViewById(R.id.searchButtonTopdecks).performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(DeckListTest.TOURNAMENT + "/?st=token+druid&t_id=&f_id=standard&nc_id%5B%5D=104",
                intent.getStringExtra("category_url_extra"));
        MainActivity results = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("Search Results", results.getTitle());
        waitFor(() -> count(decks(results)) == 1);
        assertEquals("Token Druid", text(decks(results), 0, R.id.deckNameTextView).toString());
    }

    @Test
    public void otherSiteSearchWithAnEmptyNameFiltersByCardFormatAndCost() throws Exception {
        // Owning "noads" before the form opens lets its first click start the search directly,
        // with no upgrade dialog.
        buyNoAds(Robolectric.setupActivity(HomeActivity.class));
        SearchActivity search = openSearch(1);
        ((EditText) search.findViewById(R.id.searchDeckNameTopdecks)).setText(" ");
        // Cost position 2 gives filter-dust-cost-min=1 and -max=1000, format position 1 gives
        // filter-show-standard=y, and card position 5 gives filter-contains-card=105; the blank
        // name leaves filter-search empty.
        spinner(search, R.id.searchDeckCost).setSelection(2);
        spinner(search, R.id.searchDeckFormatTopdecks).setSelection(1);
        spinner(search, R.id.searchNeutralCardsTopdecks).setSelection(5);
        search.findViewById(R.id.searchButtonTopdecks).performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(DeckListTest.LADDER + "&filter-search=&filter-contains-card=105&filter-show-standard=y"
                + "&filter-dust-cost-min=1&filter-dust-cost-max=1000", intent.getStringExtra("category_url_extra"));
        MainActivity results = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(() -> count(decks(results)) == 1);
        assertEquals("Budget Demon Hunter", text(decks(results), 0, R.id.deckNameTextView).toString());
    }

    @Test
    public void purchaseCheckFollowsTheInventory() throws Exception {
        // isVIP starts true, so the assertion shows that a list sets it from the inventory rather
        // than keeping an earlier value.
        MainActivity.isVIP = true;
        MainActivity unpaid = openList(DeckListTest.LADDER);
        waitFor(() -> count(decks(unpaid)) > 0);
        assertFalse(MainActivity.isVIP);

        buyNoAds(unpaid);
        openList(DeckListTest.LADDER);
        waitFor(() -> MainActivity.isVIP);
    }
}
