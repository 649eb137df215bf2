/*
 * Shows one category's or search's deck list by hosting a DeckListFragment that gets the list URL
 * as its argument, and handles search and deck taps for it. onCreate reads the URL and title from
 * the starting intent, adds the fragment, then starts in-app billing setup. VerifyPurchase later
 * queries the inventory and sets the shared isVIP flag from the answer. A tapped deck opens its
 * web page through a view intent.
 */
package com.galleto.hearthstonebestdecks;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.galleto.hearthstonebestdecks.domain.Deck;
import com.galleto.hearthstonebestdecks.domain.DeckClickListener;
import com.galleto.hearthstonebestdecks.util.IabHelper;
import com.galleto.hearthstonebestdecks.util.IabResult;
import com.galleto.hearthstonebestdecks.util.Inventory;

/**
 * Deck list of one category, or of a search. The decks are shown by a DeckListFragment, which
 * DecksListDownloader finds by its tag.
 */
public class MainActivity extends AppCompatActivity implements DeckClickListener {

    /**
     * Keys of the starting intent; callers that build the intent with literal strings must use
     * these same values.
     */
    public final String CATEGORY_URL_EXTRA = "category_url_extra";
    public final String CATEGORY_TITLE_EXTRA = "category_title_extra";
    /**
     * Argument key under which the fragment receives the list URL.
     */
    public final String URL_EXTRA_KEY = "url";
    /**
     * Null when the starting intent lacks the extra; it is passed as is both to the fragment and
     * to search.
     */
    String mCategoryUrl;

    /**
     * Whether the search upgrade is owned. VerifyPurchase keeps it in step with the inventory.
     */
    public static boolean isVIP;

    // In-app billing
    private static final String TAG = "InAppBilling";
    IabHelper mHelper;
    static final String ITEM_SKU = "noads";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent callingIntent = getIntent();
        mCategoryUrl = callingIntent.getStringExtra(CATEGORY_URL_EXTRA);
        setTitle(callingIntent.getStringExtra(CATEGORY_TITLE_EXTRA));

        // Pass the category URL to the fragment as arguments
        DeckListFragment deckListFragment = new DeckListFragment();
        Bundle args = new Bundle();
        args.putString(URL_EXTRA_KEY, mCategoryUrl);
        deckListFragment.setArguments(args);
        // The tag "DeckListFragment" is how the fragment is looked up later, so it cannot change
        // on its own.
        getFragmentManager().beginTransaction()
                .add(R.id.fragment_container, deckListFragment, "DeckListFragment")
                .commit();

        // Start in-app billing
        mHelper = new IabHelper(this, getString(R.string.license_key));
        // Setup runs asynchronously and its result is only logged; the inventory is queried only
        // when VerifyPurchase is called.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "In-app Billing setup: " + result);
            }
        });
    }

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // On a failed query isVIP keeps its previous value, and because it is static that
            // value is shared by every instance.
            if (result.isSuccess()) {
                isVIP = inventory.hasPurchase(ITEM_SKU);
            }
        }
    };

    /**
     * Asks the store's inventory whether the upgrade is owned, and sets isVIP from it.
     */
    public void VerifyPurchase() {
        mHelper.queryInventoryAsync(mGotInventoryListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            Intent intent = new Intent(this, SearchActivity.class);
            // Search starts from the current category's URL.
            intent.putExtra(CATEGORY_URL_EXTRA, mCategoryUrl);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDeckClicked(Deck deck) {
        // Implicit intent, so the system picks the app that handles the deck's URL.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(deck.getUrl()));
        startActivity(browserIntent);
    }
}
