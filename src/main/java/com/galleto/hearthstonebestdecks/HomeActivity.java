/*
 * Shows the home screen: a list of deck categories, where a tap opens a deck list, the saved
 * collection or a store page. onCreate builds the categories, loads a per-day count of copied
 * decks from shared preferences, and prepares an interstitial ad. Category taps store the chosen
 * intent in destinationIntent before launching it. The ad's close handler requests a fresh ad and
 * then also launches whatever intent is stored there. The daily count lives in static fields, and
 * a stored date string decides when it starts over at zero.
 */
package com.galleto.hearthstonebestdecks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.galleto.hearthstonebestdecks.domain.Category;
import com.galleto.hearthstonebestdecks.domain.CategoryClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HomeActivity extends AppCompatActivity implements CategoryClickListener {

    InterstitialAd mInterstitialAd;
    List<Category> categories;
    private Menu mMenu;
    /**
     * The intent for the next screen. onCategoryClicked sets it, and both startAdTransition and
     * the ad close handler read it.
     */
    private Intent destinationIntent;
    public final String CATEGORY_URL_EXTRA = "category_url_extra";
    public final String CATEGORY_TITLE_EXTRA = "category_title_extra";
    public final String MYCOLLECTIONEXTRA = "my_collection_extra";

    /**
     * Name of the private preferences file that holds the last launch date and the daily copy
     * count.
     */
    public static final String mypreference = "prefLaunchTime";
    public static final String DECK_COPIED_TODAY = "deckCopiedTodayKey";
    public static final String DATE_LAST_LAUNCHED = "dateLastLaunchedKey";
    /**
     * These static fields belong to the class rather than to one activity instance, so they
     * outlive a recreated activity within the same process. onCreate sets mDeckCopied back to zero
     * each time it runs.
     */
    public static Integer mDeckCopied;

    public static Integer mDeckCopiedToday;

    public static int TotalTransitionTime;

    public SharedPreferences sharedPreferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // This must run after setContentView, since it looks up the category list view by id.
        createCatogories();



        mDeckCopied = 0;

        initDeckCopiedInADay();

        mInterstitialAd = new InterstitialAd(this);

        mInterstitialAd.setAdUnitId( getString(R.string.interstitial_ad_unit_id) );

        requestNewInterstitial();

        // When an ad is closed, a new one is requested and the stored destination is started, so
        // destinationIntent must already be set by then.
        mInterstitialAd.setAdListener( new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                requestNewInterstitial();
                startActivity( destinationIntent );
            }
        } );
    }

    /**
     * Brings the daily copy count in line with today's date. Dates are compared as dd-MM-yyyy
     * strings, so any difference from the stored one, including a clock set back, counts as a new
     * day: the date is saved and the count is reset to 0. On the same day the stored count is
     * read, or written as 0 if it is absent. On first launch both the date and the count are
     * written.
     */
    private void initDeckCopiedInADay()
    {
        sharedPreferences = getSharedPreferences(mypreference,
                Context.MODE_PRIVATE);
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        String dateLastLaunched = dateFormat.format(date);

        if(sharedPreferences.contains(DATE_LAST_LAUNCHED))
        {
            String lastLaunchedDate = sharedPreferences.getString(DATE_LAST_LAUNCHED,"");
            Log.d("lastLaunchedDate:", lastLaunchedDate);

            if(!dateLastLaunched.equals(lastLaunchedDate))
            {
                setDateLastLaunched(dateLastLaunched);
                mDeckCopiedToday = 0;
                setDeckCopiedToday( mDeckCopiedToday );
            }
            else
            {
                if(sharedPreferences.contains(DECK_COPIED_TODAY))
                {
                    mDeckCopiedToday = sharedPreferences.getInt(DECK_COPIED_TODAY,0);
                }
                else {
                    mDeckCopiedToday = 0;
                    setDeckCopiedToday( mDeckCopiedToday );
                }
            }
        }
        else
        {
            setDateLastLaunched(dateLastLaunched);
            mDeckCopiedToday = 0;
            setDeckCopiedToday( mDeckCopiedToday );
        }

        Log.d("mDeckCopiedToday", mDeckCopiedToday.toString());
        Log.d("dateLastLaunched", dateLastLaunched);

    }

    /**
     * commit writes the value synchronously, returning only after the preference has been stored.
     */
    private void setDateLastLaunched(String dateLastLaunched)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(DATE_LAST_LAUNCHED, dateLastLaunched);
        editor.commit();
    }

    private void setDeckCopiedToday(int mDeckCopiedToday)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(DECK_COPIED_TODAY, mDeckCopiedToday);
        editor.commit();
    }

    /**
     * Loads an interstitial with a default request. It is called once at startup and again after
     * each ad is closed.
     */
    private void requestNewInterstitial()
    {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds the five fixed categories from string and drawable resources and hands them to the
     * list view. Each tag must match a case in onCategoryClicked, which decides where a tap leads.
     * The saved category has an empty URL, and its branch never reads it.
     */
    private void createCatogories()
    {
        categories = new ArrayList<>();

        Category tournamentCategory = new Category(getResources().getString(R.string.top_tournament_decks),
                ContextCompat.getDrawable(this, R.drawable.tournament),
                "tournament",
                getResources().getString(R.string.top_tournament_decks_url));
        categories.add( tournamentCategory );

        Category ladderCategory = new Category(getResources().getString(R.string.top_ladder_decks),
                ContextCompat.getDrawable(this, R.drawable.ranked),
                "ladder",
                getResources().getString(R.string.top_ladder_decks_url));
        categories.add( ladderCategory );

        Category brawlCategory = new Category(getResources().getString(R.string.top_brawl_decks),
                ContextCompat.getDrawable(this, R.drawable.brawl),
                "brawl",
                getResources().getString(R.string.top_brawl_decks_url));
        categories.add( brawlCategory );

        Category adventureCategory = new Category(getResources().getString(R.string.top_adventure_decks),
                ContextCompat.getDrawable(this, R.drawable.solo),
                "solo",
                getResources().getString(R.string.top_adventure_decks_url));
        categories.add( adventureCategory );

        Category savedCategory = new Category(getResources().getString(R.string.saved_decks),
                ContextCompat.getDrawable(this, R.drawable.mycollection),
                "saved",
                "");
        categories.add( savedCategory );

        CategoryListView categoryListView = (CategoryListView) findViewById(R.id.categoryListView);
        categoryListView.setCategories(categories);
        categoryListView.setOnCategoryClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        // Keeps the inflated menu; returning true lets the menu be displayed.
        mMenu = menu;
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu( menu );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the privacy item is handled here; any other id falls through to the superclass.
        switch (item.getItemId())
        {
            case R.id.action_privacy:
                PrivacyMenuItemClicked();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void PrivacyMenuItemClicked()
    {
        // Opens the privacy policy page in whichever app handles a view intent for that address.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/privacy-policy"));
        startActivity(browserIntent);
    }

    @Override
    public void onCategoryClicked(Category category)
    {
        // Tags are compared as exact strings. The deck-list tags open MainActivity with the
        // category URL and title as extras. "saved" opens MyCollectionActivity with a marker
        // extra, and "arena" opens a store listing. A tag with no matching case does nothing. Each
        // branch sets destinationIntent before startAdTransition reads it.
        switch (category.getTag())
        {
            case "tournament":
            case "ladder":
            case "standard":
            case "brawl":
            case "solo":
                Intent intent = new Intent( HomeActivity.this, MainActivity.class );
                intent.putExtra( CATEGORY_URL_EXTRA, category.getUrl());
                intent.putExtra( CATEGORY_TITLE_EXTRA, category.getTitle());
                destinationIntent = intent;
                startAdTransition();
                break;
            case "saved":
                SavedDeck.listAll( SavedDeck.class );
                Intent intentMyCollection = new Intent( HomeActivity.this, MyCollectionActivity.class );
                intentMyCollection.putExtra( MYCOLLECTIONEXTRA, "new");
                destinationIntent = intentMyCollection;
                startAdTransition();
                break;
            case "arena":
                Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW);
                googlePlayIntent.setData(Uri.parse("market://details?id=com.galleto.arenaassist"));
                destinationIntent = googlePlayIntent;
                startAdTransition();
                break;
        }
    }

    /**
     * Launches the stored destination straight away; no ad is shown along this path.
     */
    private void startAdTransition()
    {
        startActivity( destinationIntent );
    }
}
