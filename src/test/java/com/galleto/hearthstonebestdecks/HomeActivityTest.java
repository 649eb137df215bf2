/*
 * Checks the home screen: its five rows ending in the saved decks entry, the once-a-day reset of
 * the copied-deck counter kept in shared preferences, and the privacy menu item.
 */
package com.galleto.hearthstonebestdecks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void homeListsTheFiveCategoriesAndOpensSavedDecks() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        ListView list = (ListView) home.findViewById(R.id.categoryListView);
        String[] titles = {"Top Tournament Decks", "Top Ladder Decks", "Top Brawl Decks", "Top Adventure Decks", "Saved Decks"};
        // Exactly five rows, in this order, each with a title and an image.
        assertEquals(titles.length, list.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.categoryTitleTextView)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.categoryImageView)).getDrawable());
        }

        // Row 4 opens the saved decks list rather than a deck list.
        list.performItemClick(null, 4, 4);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MyCollectionActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void dailyCounterRestartsOnANewDayAndKeepsTheSameDay() {
        // Same date format as the stored value, so today's string compares equal.
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        SharedPreferences preferences = RuntimeEnvironment.getApplication()
                .getSharedPreferences(HomeActivity.mypreference, Context.MODE_PRIVATE);

        // A first launch with no stored date records today and a counter of 0.
        Robolectric.setupActivity(HomeActivity.class);
        assertEquals(today, preferences.getString(HomeActivity.DATE_LAST_LAUNCHED, null));
        assertEquals(0, preferences.getInt(HomeActivity.DECK_COPIED_TODAY, -1));

        // Same day: the stored 3 is kept, both in preferences and in the static field the activity
        // loads it into.
        preferences.edit().putInt(HomeActivity.DECK_COPIED_TODAY, 3).commit();
        Robolectric.setupActivity(HomeActivity.class);
        assertEquals(3, (int) HomeActivity.mDeckCopiedToday);
        assertEquals(3, preferences.getInt(HomeActivity.DECK_COPIED_TODAY, -1));

        // Any other stored date counts as a new day, even a later one, and resets the counter to 0
        // with today's date.
        preferences.edit().putString(HomeActivity.DATE_LAST_LAUNCHED, "31-12-2099").commit();
        Robolectric.setupActivity(HomeActivity.class);
        assertEquals(today, preferences.getString(HomeActivity.DATE_LAST_LAUNCHED, null));
        assertEquals(0, preferences.getInt(HomeActivity.DECK_COPIED_TODAY, -1));
    }

    @Test
    public void privacyItemOpensThePolicy() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // The item must start a view intent for the policy page.
        shadowOf(home).clickMenuItem(R.id.action_privacy);
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://policy.example/privacy-policy", browser.getDataString());
    }
}
