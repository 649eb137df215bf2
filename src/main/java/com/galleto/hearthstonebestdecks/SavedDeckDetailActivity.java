/*
 * Shows one stored deck read-only. onCreate takes the record id from the launching intent,
 * ConvertSavedDeckToDetail loads that SavedDeck and parses its flattened card strings into a
 * DeckDetail, and DisplayDeck builds the header and two card sections into the scroll view. Each
 * card row loads its small image with Ion. Tapping a row fills one full-size image view that all
 * rows share, either straight from the stored URL or after a background task scrapes the image
 * address from a card page. The menu's delete action removes the record and closes the screen.
 */
package com.galleto.hearthstonebestdecks;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.ion.Ion;
import com.galleto.hearthstonebestdecks.domain.Card;
import com.galleto.hearthstonebestdecks.domain.DeckDetail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class SavedDeckDetailActivity extends ActionBarActivity {

    /**
     * Record id read from the intent; the delete action also uses it to look the same record up
     * again.
     */
    private long mSavedId;
    /**
     * Filled once by ConvertSavedDeckToDetail and only read afterwards by DisplayDeck.
     */
    private DeckDetail mDeckDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deck_detail_screwview);

        Intent intent = getIntent();
        // Falls back to 0 when the extra is absent, and that id is then passed to findById like
        // any other.
        mSavedId = intent.getLongExtra("deck_id_extra", 0);

        // Must run before DisplayDeck, which reads every field of mDeckDetail.
        ConvertSavedDeckToDetail();

        DisplayDeck();
    }

    private void ConvertSavedDeckToDetail() {
        SavedDeck savedDeck = SavedDeck.findById(SavedDeck.class, mSavedId);
        mDeckDetail = new DeckDetail();
        // A missing record still leaves mDeckDetail as a fresh DeckDetail rather than null; the
        // field copies below run only when the lookup succeeded.
        if (savedDeck != null) {
            mDeckDetail.deckName = savedDeck.name;
            mDeckDetail.type = savedDeck.type;
            mDeckDetail.season = savedDeck.season;

            mDeckDetail.classCardsTitle = savedDeck.classCardTitle;
            mDeckDetail.classCards = convertStringToCards(savedDeck.classCardContent);

            mDeckDetail.neutralCardsTitle = savedDeck.neutralCardTitle;
            mDeckDetail.neutralCards = convertStringToCards(savedDeck.neutralCardContent);
        }
    }

    /**
     * Parses a section string of cards separated by '|'. The last character is treated as a
     * terminator and cut off before splitting, and an empty string gives an empty list.
     */
    private List<Card> convertStringToCards(String inputString){
        List<Card> cards = new ArrayList<>();
        if (inputString.length() > 0){
            // Example: "1,Wisp,2,s.png,f|3,Golem,1,s2.png,f2|" loses its final '|' and splits into
            // two card strings. The -1 limit keeps empty pieces, which become Cards with no fields
            // set.
            String[] splitCards = inputString.substring(0, inputString.length()-1).split("\\|", -1);
            if (splitCards.length > 0){
                for(String cardString : splitCards){
                    cards.add(convertStringToCard(cardString));
                }
            }
        }
        return cards;
    }

    /**
     * Maps one comma-separated record onto a Card: mana, name, count, small image URL, full image
     * URL and an optional rarity. A name may itself hold one comma, so the number of fields
     * decides the layout.
     */
    private Card convertStringToCard(String cardString) {
        Card card = new Card();
        String[] splitCardInfo = cardString.split(",");
        if (splitCardInfo.length == 5) {
            card.mana = splitCardInfo[0];
            card.name = splitCardInfo[1];
            card.count = splitCardInfo[2];
            card.urlSmallImage = splitCardInfo[3];
            card.urlFullImage = splitCardInfo[4];
        } else if (splitCardInfo.length == 6) {
            // Six fields can mean two things: five plain fields plus a rarity, or a two-part name
            // with no rarity. A last field containing a rarity word selects the first reading.
            if (splitCardInfo[5].contains("free")
                    | splitCardInfo[5].contains("common")
                    | splitCardInfo[5].contains("rare")
                    | splitCardInfo[5].contains("epic")
                    | splitCardInfo[5].contains("legendary")) {
                card.mana = splitCardInfo[0];
                card.name = splitCardInfo[1];
                card.count = splitCardInfo[2];
                card.urlSmallImage = splitCardInfo[3];
                card.urlFullImage = splitCardInfo[4];
                card.rarity = splitCardInfo[5];
            } else {
                // No rarity word found, so fields 1 and 2 are the halves of a name that held a
                // comma. They are rejoined and every later field shifts by one.
                card.mana = splitCardInfo[0];
                card.name = splitCardInfo[1] + "," + splitCardInfo[2];
                card.count = splitCardInfo[3];
                card.urlSmallImage = splitCardInfo[4];
                card.urlFullImage = splitCardInfo[5];
            }

        } else if (splitCardInfo.length == 7) {
            // Seven fields can only be a two-part name plus a rarity.
            card.mana = splitCardInfo[0];
            card.name = splitCardInfo[1] + "," + splitCardInfo[2];
            card.count = splitCardInfo[3];
            card.urlSmallImage = splitCardInfo[4];
            card.urlFullImage = splitCardInfo[5];
            card.rarity = splitCardInfo[6];
        }
        // Any other field count, including a name with two or more commas, returns the Card with
        // none of these fields set.
        return card;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_saved_deck_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Looks the record up again by mSavedId, deletes it, confirms with a toast and closes the
        // screen; the item is still passed on to super afterwards.
        if (id == R.id.action_delete_saved) {
            SavedDeck.findById(SavedDeck.class, mSavedId).delete();
            Toast.makeText(this, R.string.deckDeletedMessage, Toast.LENGTH_LONG).show();
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the whole deck off-screen in a vertical LinearLayout, in this order: the header with
     * name, class, type and season, then the class-card title and rows, then the neutral-card
     * title and rows.
     */
    private void DisplayDeck() {

        ScrollView theContainer = (ScrollView) findViewById(R.id.scrollView);
        LinearLayout theDeckView = new LinearLayout(this);
        theDeckView.setOrientation(LinearLayout.VERTICAL);

        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerlayoutInflaterView = layoutInflater.inflate(R.layout.card_detail_header, null);
        TextView deckNameTV = (TextView) headerlayoutInflaterView.findViewById(R.id.deckNameTVinDetail);
        deckNameTV.setText(mDeckDetail.deckName);
        TextView heroNameTV = (TextView) headerlayoutInflaterView.findViewById(R.id.deckClassTVinDetail);
        heroNameTV.setText(mDeckDetail.heroClass);
        TextView typeTV = (TextView) headerlayoutInflaterView.findViewById(R.id.deckTypeTVinDetail);
        typeTV.setText(mDeckDetail.type);
        TextView seasonTV = (TextView) headerlayoutInflaterView.findViewById(R.id.deckSeasonTVinDetail);
        seasonTV.setText(mDeckDetail.season);
        theDeckView.addView(headerlayoutInflaterView);

        TextView classcardsTitleTV = new TextView(this);
        classcardsTitleTV.setText(mDeckDetail.classCardsTitle);
        classcardsTitleTV.setTextColor(getResources().getColor(R.color.black));
        theDeckView.addView(classcardsTitleTV);
        AddCardsIntoView(mDeckDetail.classCards, theDeckView);

        TextView neutralCardsTitleTV = new TextView(this);
        neutralCardsTitleTV.setText(mDeckDetail.neutralCardsTitle);
        neutralCardsTitleTV.setTextColor(getResources().getColor(R.color.black));
        theDeckView.addView(neutralCardsTitleTV);
        AddCardsIntoView(mDeckDetail.neutralCards, theDeckView);

        // Attached last and only once. A ScrollView accepts a single direct child, so calling this
        // again on the same container would throw.
        theContainer.addView(theDeckView);
    }

    /**
     * Fetches and parses the card page with Jsoup, which blocks on the network, and returns the
     * src of the first img.hscard-static element that has one. On an I/O error the initial value
     * is returned. It must not run on the main thread, which is why CardImageDownloader calls it.
     */
    private String getcardImageUrl(String cardPageUrl) {
        String picUrl = "";
        try {
            Document document = Jsoup.connect(cardPageUrl).get();
            Elements imageUrlElements = document.select("img.hscard-static");
            picUrl = imageUrlElements.attr("src");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return picUrl;
    }

    /**
     * Takes one card page URL as its only execute argument, runs getcardImageUrl on a worker
     * thread, then loads the resulting image into the shared full-size image view.
     */
    private class CardImageDownloader extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {
            final String mFullImageURL = getcardImageUrl(params[0]);
            // doInBackground runs on a worker thread, so loading the image into the view with Ion
            // is posted to the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Ion.with((ImageView) findViewById(R.id.cardFullImageView))
                            .load(mFullImageURL);
                }
            });
            return mFullImageURL;
        }
    }

    /**
     * Inflates one list_item_card row per card, in list order, and appends it to theDeckView; an
     * empty list adds nothing.
     */
    private void AddCardsIntoView(final List<Card> cards, LinearLayout theDeckView) {

        int i = 0;
        for (final Card card : cards) {

            LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View cardListItemView = layoutInflater.inflate(R.layout.list_item_card, null);
            TextView cardManaTV = (TextView) cardListItemView.findViewById(R.id.cardManaTextView);
            cardManaTV.setText(card.mana);
            TextView nameTV = (TextView) cardListItemView.findViewById(R.id.cardNameTextView);
            nameTV.setText(card.name);
            TextView countTV = (TextView) cardListItemView.findViewById(R.id.cardCountTextView);
            countTV.setText(card.count);
            // Cards without a rarity keep the layout's own background, while "free" and any
            // unknown value get the default colour.
            if (card.rarity != null) {
                switch (card.rarity) {
                    case "common": {
                        countTV.setBackgroundColor(Color.parseColor("#0faf03"));//green
                        break;
                    }
                    case "rare": {
                        countTV.setBackgroundColor(Color.parseColor("#198eff"));//blue
                        break;
                    }
                    case "epic": {
                        countTV.setBackgroundColor(Color.parseColor("#ab48ee"));//purple
                        break;
                    }
                    case "legendary": {
                        countTV.setBackgroundColor(Color.parseColor("#f07000"));//orange
                        break;
                    }
                    default: {
                        countTV.setBackgroundColor(Color.parseColor("#b99361"));//gold
                        break;
                    }
                }

            }

            ImageView imageViewSmall = (ImageView) cardListItemView.findViewById(R.id.cardImageViewSmall);
            Ion.with(imageViewSmall).load(card.urlSmallImage);
            // The click listener needs a final copy of the loop position; cards.get(index) is the
            // same Card as the loop variable.
            final int index = i;
            cardListItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // One activity-level image view serves every row, and each tap replaces its
                    // picture.
                    final ImageView theCardImageView = (ImageView) findViewById(R.id.cardFullImageView);

                    // A full-image URL containing "hearthstonetopdecks" is loaded directly. Any
                    // other URL is treated as a card page whose image address must first be
                    // scraped, so that picture appears only after the background task finishes.
                    if (cards.get(index).urlFullImage.contains("hearthstonetopdecks")) {
                        Ion.with(theCardImageView)
                                .load(cards.get(index).urlFullImage);
                    } else {
                        // The full image URL must first be looked up from the card page
                        String cardPageUrl = cards.get(index).urlFullImage;
                        new CardImageDownloader().execute(cardPageUrl);
                    }
                    // The view is shown and raised above the rows at once; tapping it hides it
                    // again until another row is tapped.
                    theCardImageView.setVisibility(View.VISIBLE);
                    theCardImageView.bringToFront();
                    theCardImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            theCardImageView.setVisibility(View.INVISIBLE);
                        }
                    });

                }
            });
            i++;
            theDeckView.addView(cardListItemView);
        }
    }


}
