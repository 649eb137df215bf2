/*
 * Loads the first page of a deck listing and shows it. onPreExecute shows the progress dialog.
 * doInBackground first checks the HTTP status, then refetches and parses every table row into
 * decks, choosing the parser by whether the URL contains "hearthstonetopdecks" or "hearthpwn".
 * Columns are found by matching header text, and the header positions are assumed to line up with
 * each row's td cells. On the UI thread, onPostExecute hands the list to DecksListView, dismisses
 * the dialog and calls VerifyPurchase. A non-200 status produces an alert and an empty list.
 */
package com.galleto.hearthstonebestdecks.task;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;

import com.galleto.hearthstonebestdecks.DeckListFragment;
import com.galleto.hearthstonebestdecks.DecksListView;
import com.galleto.hearthstonebestdecks.MainActivity;
import com.galleto.hearthstonebestdecks.domain.Deck;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Connection.Response;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DecksListDownloader extends AsyncTask<Void, Void, Void> {
	
	/**
	 * Filled only in doInBackground and read in onPostExecute, which AsyncTask runs after the
	 * background work has finished.
	 */
	public List<Deck> decks;
	String mUrl;
	/**
	 * Text of the page's h1.page-title. It stands in for the class when the table has no Class
	 * column.
	 */
	String mPageTitle;
	DecksListView mDecksListView;
	ProgressDialog mProgressDialog;
    MainActivity mActivity;
	
	public DecksListDownloader(ProgressDialog progressDialog, DecksListView decksListView, String url, MainActivity activity) {
		mProgressDialog = progressDialog;
		mDecksListView = decksListView;
		mUrl = url;
		decks = new ArrayList<Deck>();
        mActivity = activity;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		mProgressDialog.setMessage("Loading...");
		mProgressDialog.setIndeterminate(false);
		// Shown before any network work starts; onPostExecute dismisses it on every outcome.
		mProgressDialog.show();
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		try {

            // The first request only checks the status code, which error statuses reach too. The
            // page is then fetched again for parsing, with a longer 30 s timeout.
            Response response = Jsoup.connect(mUrl).userAgent("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/535.21 (KHTML, like Gecko) Chrome/19.0.1042.0 Safari/535.21").timeout(10000).ignoreHttpErrors(true).execute();
            int statusCode = response.statusCode();

            if (statusCode == 200) {

                Document doc = Jsoup.connect(mUrl).timeout(30000).userAgent("Mozilla/5.0 (Windows NT 6.1;WOW64) AppleWebKit/535.2 (KHTML, like Gecko) Chrome/15.0.874.120 Safari/535.2").get();

                // Row cells and header cells are taken from every tbody and thead on the page, so
                // one header index applies to every row.
                Elements bodyElements = doc.select("tbody").select("tr");
                Elements thead = doc.select("thead").select("th");

                for (Element rowElement : bodyElements) {

                    // A URL that matches neither host produces no decks. The title is reread for
                    // each row and has the same value each time.
                    if (mUrl.contains("hearthstonetopdecks")) {
                        mPageTitle = doc.select("h1.page-title").get(0).text();
                        addElementToDecks(thead, rowElement);

                    } else if (mUrl.contains("hearthpwn")) {
                        addElementToDecksHearthpwn(thead, rowElement);
                    }
                }
            } else {
                // doInBackground runs off the UI thread, so the dialog is built inside
                // runOnUiThread. decks stays empty, so onPostExecute then shows the empty-list
                // hint as well.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
                        dialogBuilder.setMessage("The server for this category is temporary overloading or on maintenance. Please wait a while and try again later.")
		        	    .setPositiveButton("OK", null);
                        AlertDialog dialog = dialogBuilder.create();
                        dialog.show();
                    }
                });
            }

        } catch (IOException e) {
			// The rows parsed before the failure are kept, and onPostExecute still runs with them.
			e.printStackTrace();
		}
		
		return null;
	}

    /**
     * Every field is read through getIndex, so a header that is missing makes that field read the
     * first column. The class is lower-cased. A row counts as Standard when it holds a non-empty
     * span.is-std and as Wild otherwise. The link's href is appended to the fixed host to form the
     * deck URL.
     */
    private void addElementToDecksHearthpwn(Elements thead, Element rowElement) {
        String name;
        String type;
        String season;
        String score;
        String classification;
        String cost;
        String format;
        String url;

        int columnIndexName = getIndex(thead, "Deck Name");
        name = rowElement.select("td").get(columnIndexName).text();

        int columnIndexType = getIndex(thead, "Deck Type");
        type = rowElement.select("td").get(columnIndexType).text();

        int columnIndexUpdated = getIndex(thead, "Updated");
        season = rowElement.select("td").get(columnIndexUpdated).text();

        int columnIndexRating = getIndex(thead, "Rating");
        score = rowElement.select("td").get(columnIndexRating).text();

        int columnIndexClass = getIndex(thead, "Class");
        classification = rowElement.select("td").get(columnIndexClass).text().toLowerCase();

        int columnIndexCost = getIndex(thead, "Cost");
        cost = rowElement.select("td").get(columnIndexCost).text();

        format = (!rowElement.select("span.is-std").text().isEmpty()) ? "Standard" : "Wild";

        url = "http://www.hearthpwn.com" + rowElement.select("td").get(columnIndexName).select("a").attr("href");

        Deck deck = new Deck(name, type, season, cost, url, score, classification, format);

        // Skips the row, matched without regard to case, that the site shows when a search finds
        // nothing.
        if (!name.toLowerCase().contains("no results were found")) {
            decks.add(deck);
        }
    }

    /**
     * The name comes from the h4 in the Deck column and the URL from its link, used as given.
     * Among that cell's links, the second gives the type and the fourth the season; when those
     * links are missing, the fields stay "".
     */
    private void addElementToDecks(Elements thead, Element rowElement) {
        String name;
        String type;
        String season;
        String score;
        String classification;
        String format;
        String cost;
        String url;

        type = "";
        season = "";
        int columnIndexDeck = getIndex(thead, "Deck");

        name = rowElement.select("td").get(columnIndexDeck).select("h4").text();

        url = rowElement.select("td").get(columnIndexDeck).select("h4 > a").attr("href");

        if (rowElement.select("td").get(columnIndexDeck).select("a").size() > 1) {
            type = rowElement.select("td").get(columnIndexDeck).select("a").get(1).text();
        }

        if (rowElement.select("td").get(columnIndexDeck).select("a").size() > 3) {
            String s = rowElement.select("td").get(columnIndexDeck).select("a").get(3).text();

            // Text longer than 7 characters keeps everything from index 7 on, prefixed with "s".
            // For example, "Season 12" becomes "s12". Shorter text is kept as it is.
            if(s.length() > 7)
                season = "s" + s.substring(7);
            else
                season = s;
        }

        int columnIndexScore = getIndex(thead, "Score");
        score = rowElement.select("td").get(columnIndexScore).text();

        int columnIndexClass = getIndex(thead, "Class");

        // getIndex returns 0 when there is no Class header, and that case falls back to the page
        // title's first word, lower-cased. For example, "Mage Decks" gives "mage".
        if(columnIndexClass > 0)
            classification = rowElement.select("td").get(columnIndexClass).text().toLowerCase();
        else
            classification = mPageTitle.toLowerCase().substring(0, mPageTitle.indexOf(" "));

        // The cost header is found by the image check in getIndexCost rather than by text.
        int columnIndexCost = getIndexCost(thead);

        cost = rowElement.select("td").get(columnIndexCost).text();

        int columnIndexFormat = getIndex(thead, "Format");

        format = rowElement.select("td").get(columnIndexFormat).text();

        Deck deck = new Deck(name, type, season, cost, url, score, classification, format);
        decks.add(deck);
    }

    /**
     * Returns the index of the last header cell that passes the img check, or 0 when none does.
     */
    private int getIndexCost(Elements thead) {
        int columnIndex = 0;
        int count = 0;
        for(Element th : thead) {
            if(th.select("img") != null && th.select("img").attr("src") != ""){
                columnIndex = count;
            }
            count++;
        }
        return columnIndex;
    }

    /**
     * Matches by substring, so the last matching header wins and 0 is returned when none matches.
     * For example, with headers "Deck", "Class" and "Score", the token "Class" gives 1, while
     * "Deck" also matches a later "Deck Type" header.
     */
    private int getIndex(Elements thead, String token) {
        int columnIndex = 0;
        int count = 0;
        for(Element th : thead) {
            if(th.text().contains(token)){
                columnIndex = count;
            }
            count++;
        }
        return columnIndex;
    }

	/**
	 * Runs on the UI thread. An empty result shows the hint of the fragment tagged
	 * "DeckListFragment", unless the screen has been left and the fragment is gone.
	 */
	@Override
	protected void onPostExecute(Void result) {
		// Called even when the list is empty, so the view is always refreshed.
		mDecksListView.setDecks(decks);
		mProgressDialog.dismiss();

        // Called after every load, whatever its outcome.
        mActivity.VerifyPurchase();

        DeckListFragment deckListFragment = (DeckListFragment) mActivity.getFragmentManager().findFragmentByTag("DeckListFragment");
        if(decks.size() == 0 && deckListFragment != null)
           deckListFragment.mHintTextView.setVisibility(View.VISIBLE);
	}
}
