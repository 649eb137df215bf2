/*
 * Checks saved decks: the list, the detail screen's parsing of stored card text, full card images
 * fetched from either site, and deletion. Decks are written straight into the database with save.
 * Screens are then opened through the home screen's saved-decks row, so the same intents as in
 * normal use are exercised. Card images are served by the class-wide site on its own port.
 */
package com.galleto.hearthstonebestdecks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowToast;

public class SavedDecksTest extends AppTest {

    static String image(String size, String name) {
        // Image URL on the site's own port.
        return "http://127.0.0.1:" + site.port() + "/images/" + size + "/" + name + ".png";
    }

    static SavedDeck save(String name) {
        SavedDeck deck = new SavedDeck();
        deck.name = name;
        deck.type = "Tournament";
        deck.season = "s25";
        deck.cost = "6400";
        deck.classCardTitle = "Class Cards";
        // Cards are separated by "|", with one after the last; each card's fields are separated by
        // commas: mana, name, count, small image URL, then a full image URL or a card page URL,
        // then an optional rarity. Here Innervate has no rarity and Azure Drake is rare.
        deck.classCardContent = "0,Innervate,2," + image("small", "innervate") + "," + image("full", "hearthstonetopdecks-innervate")
                + "|4,Azure Drake,1,x,y,rare|";
        deck.neutralCardTitle = "Neutral Cards";
        // Leeroy links a card page instead of an image and is free; Ragnaros has a comma in its
        // name and links a deck list page, and Deathwing also has a comma and is legendary.
        deck.neutralCardContent = "5,Leeroy Jenkins,1," + image("small", "leeroy") + ",http://www.hearthpwn.com/cards/101-leeroy-jenkins,free"
                + "|8,Ragnaros, the Firelord,1,x,http://www.hearthpwn.com/decks|9,Deathwing, Dragonlord,1,x,y,legendary|";
        deck.save();
        return deck;
    }

    static ActivityController<MyCollectionActivity> openSavedDecks() {
        // Row 4 of the home list is the saved decks entry.
        return Robolectric.buildActivity(MyCollectionActivity.class, tapCategory(4)).setup();
    }

    static SavedDeckDetailActivity openDetail(MyCollectionActivity collection, int row) {
        ((ListView) collection.findViewById(R.id.savedDecksListView)).performItemClick(null, row, row);
        Intent intent = shadowOf(collection).getNextStartedActivity();
        return Robolectric.buildActivity(SavedDeckDetailActivity.class, intent).setup().get();
    }

    /** Draws the image so that Ion fetches it, until it has the width given. */
    static void waitForImage(ImageView view, int width) throws Exception {
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            // The drawable is drawn on every round before its width is compared, and waitFor fails
            // the test after about ten seconds.
            view.getDrawable().draw(canvas);
            return view.getDrawable().getIntrinsicWidth() == width;
        });
    }

    static TextView text(View row, int id) {
        return (TextView) row.findViewById(id);
    }

    @Test
    public void savedDecksAreListed() {
        save("Token Druid");
        // The second deck is changed and saved again, which updates its record, so there are still
        // only two.
        SavedDeck other = save("Jade Druid");
        other.type = "Ladder";
        other.season = "s24";
        other.cost = "8200";
        other.save();
        ListView list = (ListView) openSavedDecks().get().findViewById(R.id.savedDecksListView);
        assertEquals(2, count(list));
        // The second row is the second deck saved, and its rating column shows the season.
        String[] row = {"Jade Druid", "Ladder", "s24", "8200"};
        int[] ids = {R.id.deckNameTextView, R.id.deckTypeTextView, R.id.deckRatingTextView, R.id.deckCostTextView};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(row[i], AppTest.text(list, 1, ids[i]).toString());
        }
    }

    @Test
    public void detailShowsHeaderAndCardsOfEachStoredForm() throws Exception {
        save("Token Druid");
        SavedDeckDetailActivity detail = openDetail(openSavedDecks().get(), 0);
        // The scroll view holds one LinearLayout: the header at 0, the class title at 1, class
        // cards at 2 and 3, the neutral title at 4 and neutral cards at 5 to 7, for eight
        // children.
        LinearLayout deck = (LinearLayout) ((ScrollView) detail.findViewById(R.id.scrollView)).getChildAt(0);
        assertEquals("Token Druid", text(deck, R.id.deckNameTVinDetail).getText().toString());
        assertEquals("Tournament", text(deck, R.id.deckTypeTVinDetail).getText().toString());
        assertEquals("s25", text(deck, R.id.deckSeasonTVinDetail).getText().toString());
        assertEquals("Class Cards", ((TextView) deck.getChildAt(1)).getText().toString());
        assertEquals("Neutral Cards", ((TextView) deck.getChildAt(4)).getText().toString());
        assertEquals(8, deck.getChildCount());

        String[][] cards = {{"0", "Innervate", "2"}, {"4", "Azure Drake", "1"},
                {"5", "Leeroy Jenkins", "1"}, {"8", "Ragnaros, the Firelord", "1"}, {"9", "Deathwing, Dragonlord", "1"}};
        int[] rows = {2, 3, 5, 6, 7};
        // The count background follows rarity: none when no rarity is given, and one colour each
        // for rare, free and legendary.
        Integer[] colours = {null, Color.parseColor("#198eff"), Color.parseColor("#b99361"), null, Color.parseColor("#f07000")};
        for (int i = 0; i < rows.length; i++) {
            View row = deck.getChildAt(rows[i]);
            assertEquals(cards[i][0], text(row, R.id.cardManaTextView).getText().toString());
            assertEquals(cards[i][1], text(row, R.id.cardNameTextView).getText().toString());
            assertEquals(cards[i][2], text(row, R.id.cardCountTextView).getText().toString());
            ColorDrawable background = (ColorDrawable) text(row, R.id.cardCountTextView).getBackground();
            assertEquals(colours[i], background == null ? null : background.getColor());
        }
        // Only the first card's small image is checked, for a width of 80.
        waitForImage((ImageView) deck.getChildAt(2).findViewById(R.id.cardImageViewSmall), 80);
    }

    @Test
    public void tappingACardShowsItsFullImageOnEitherSite() throws Exception {
        // Held so that each card's full image lookup runs only at runAll, after the click.
        PausedExecutorService background = holdBackgroundTasks();
        save("Token Druid");
        SavedDeckDetailActivity detail = openDetail(openSavedDecks().get(), 0);
        LinearLayout deck = (LinearLayout) ((ScrollView) detail.findViewById(R.id.scrollView)).getChildAt(0);
        ImageView full = (ImageView) detail.findViewById(R.id.cardFullImageView);
        // Row 2 links a full image directly; row 5 links a card page on the other site, from which
        // the image is found.
        for (int row : new int[] {2, 5}) {
            // Cleared first, so the wait below sees the new image rather than the previous row's.
            full.setImageDrawable(null);
            deck.getChildAt(row).performClick();
            background.runAll();
            assertEquals(View.VISIBLE, full.getVisibility());
            waitFor(() -> full.getDrawable() != null);
            waitForImage(full, 120);
            // Tapping the full image hides it again.
            full.performClick();
            assertEquals(View.INVISIBLE, full.getVisibility());
        }
        deck.getChildAt(6).performClick(); // its card page holds no image
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deletingASavedDeckRemovesItFromTheList() {
        save("Token Druid");
        SavedDeck kept = save("Jade Druid");
        ActivityController<MyCollectionActivity> collection = openSavedDecks();
        SavedDeckDetailActivity detail = openDetail(collection.get(), 0);
        // The list is paused and stopped, as when the detail screen covers it.
        collection.pause().stop();

        shadowOf(detail).clickMenuItem(R.id.action_delete_saved);
        assertEquals(detail.getString(R.string.deckDeletedMessage), ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        // The delete removes only the opened deck, the first one saved.
        assertEquals(1, SavedDeck.count(SavedDeck.class));

        // Restart and resume rerun onResume, which reloads the list from the database.
        ListView list = (ListView) collection.restart().resume().get().findViewById(R.id.savedDecksListView);
        assertEquals(1, count(list));
        assertEquals(kept.name, AppTest.text(list, 0, R.id.deckNameTextView).toString());
    }
}
