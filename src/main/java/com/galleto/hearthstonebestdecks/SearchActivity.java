/*
 * Hosts the search form for one deck site and gates searching behind a purchase. onCreate picks
 * the hearthstonetopdecks or hearthpwn search fragment from the category URL in the intent, hands
 * that URL to it as an argument and starts in-app billing setup. When a fragment reports a
 * finished search URL, the results open in MainActivity if MainActivity.isVIP is set. Otherwise an
 * upgrade dialog offers the purchase, whose outcome comes back to mPurchaseFinishedListener and
 * sets that flag.
 */
package com.galleto.hearthstonebestdecks;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galleto.hearthstonebestdecks.util.IabHelper;
import com.galleto.hearthstonebestdecks.util.IabResult;
import com.galleto.hearthstonebestdecks.util.Inventory;
import com.galleto.hearthstonebestdecks.util.Purchase;

import me.drakeet.materialdialog.MaterialDialog;

public class SearchActivity extends AppCompatActivity implements
        SearchHearthstonetopdecksFragment.OnSearchButtonClickedListener, SearchHearthpwnFragment.OnSearchButtonClickedListener {

    /**
     * Intent extra key, read here for the incoming URL and written again when launching
     * MainActivity with search results.
     */
    public final String CATEGORY_URL_EXTRA = "category_url_extra";
    public final String CATEGORY_TITLE_EXTRA = "category_title_extra";
    /**
     * Key under which both fragments read the category URL from their arguments.
     */
    public final String URL_EXTRA_KEY = "url";
    String mCategoryUrl;

    // In-app billing
    private static final String TAG = "InAppBilling";
    IabHelper mHelper;
    /**
     * Product id checked by both billing listeners and bought by makePurchase.
     */
    static final String ITEM_SKU = "noads";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        SearchHearthstonetopdecksFragment topdecksFragment = new SearchHearthstonetopdecksFragment();
        SearchHearthpwnFragment hearthpwnFragment = new SearchHearthpwnFragment();

        Intent callingIntent = getIntent();
        // This extra must be present, since contains is called on it below.
        mCategoryUrl = callingIntent.getStringExtra(CATEGORY_URL_EXTRA);
        Log.d(URL_EXTRA_KEY, "mCategoryUrl： " + mCategoryUrl);


        // Pass the category URL to the fragments as arguments
        Bundle args = new Bundle();
        // One bundle is shared by both fragments, though only the one added below is ever shown.
        args.putString(URL_EXTRA_KEY, mCategoryUrl);
        topdecksFragment.setArguments(args);
        hearthpwnFragment.setArguments(args);

        // Add the fragment to the 'fragment_container' FrameLayout
        FragmentManager fragManager = getFragmentManager();
        // The site named in the URL decides which form is shown; anything without
        // "hearthstonetopdecks" gets the hearthpwn form.
        if (mCategoryUrl.contains("hearthstonetopdecks")) {
            fragManager.beginTransaction()
                    .add(R.id.fragment_container, topdecksFragment, "SearchHearthstoneTopDecksFragment")
                    .commit();
        } else {
            fragManager.beginTransaction()
                    .add(R.id.fragment_container, hearthpwnFragment, "SearchHearthpwnFragment")
                    .commit();
        }

        // Start in-app billing
        mHelper = new IabHelper(this, getString(R.string.license_key));
        // Setup finishes asynchronously, its result is only logged, and nothing here waits for it.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d(TAG, "In-app Billing setup failed: " + result);
                } else {
                    // Hooray, IAB is fully set up.
                    Log.d(TAG, "In-app Billing is set up OK");
                }
            }
        });
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // On a successful query, owning ITEM_SKU refreshes the options menu and shows the
        // saved-deck message, and not owning it offers the upgrade dialog. A failed query does
        // nothing.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {
                // failures are ignored
            } else {
                // does the user have the premium upgrade?
                if (inventory.hasPurchase(ITEM_SKU)) {
                    invalidateOptionsMenu();
                    showToast(getString(R.string.deckSavedMessage));
                } else {
                    showPurchasePromoteDiag();
                }
            }
        }
    };


    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result,
                                          final Purchase purchase) {
            // A failure shows its message and stops there. Success sets the process-wide
            // MainActivity.isVIP flag only when the bought SKU is ITEM_SKU.
            if (result.isFailure()) {
                showToast("purchase failed:" + result.getMessage());
                return;
            } else if (purchase.getSku().equals(ITEM_SKU)) {
                showToast(getString(R.string.purchase_success_message));
                MainActivity.isVIP = true;
            }

        }
    };


    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSearchButtonClicked(String theSearchUrl) {
            // The flag is checked at click time, so a purchase completed during this session lets
            // the next search through.
            if (MainActivity.isVIP) {
                Intent theIntent = new Intent(this, MainActivity.class);
                theIntent.putExtra(CATEGORY_URL_EXTRA, theSearchUrl);
                theIntent.putExtra(CATEGORY_TITLE_EXTRA, "Search Results");
                startActivity(theIntent);
            } else {
                showPurchasePromoteDiag();
            }
    }


    /**
     * The positive button starts the purchase and closes the dialog, while the negative button
     * only closes it.
     */
    private void showPurchasePromoteDiag() {
        final MaterialDialog mMaterialDialog = new MaterialDialog(this)
                .setTitle("Upgrade to VIP")
                .setMessage(R.string.purchaseMessageOnDetail);

        mMaterialDialog.setPositiveButton("Upgrade Now", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makePurchase();
                mMaterialDialog.dismiss();
            }
        });

        mMaterialDialog.setNegativeButton("Cancel", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaterialDialog.dismiss();
            }
        });
        mMaterialDialog.show();
    }
    private void makePurchase() {
        // Starts the purchase of ITEM_SKU, and the outcome is delivered to
        // mPurchaseFinishedListener.
        mHelper.launchPurchaseFlow(this, ITEM_SKU, 10001, mPurchaseFinishedListener, "mypurchasetoken");
    }
}
