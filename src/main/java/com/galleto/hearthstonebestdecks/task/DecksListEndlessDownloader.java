/*
 * Loads one further page of a deck listing and appends its decks to the list already shown.
 * doInBackground fetches the page once and parses the rows into mNewDecks with the same column
 * rules as DecksListDownloader. onPostExecute then appends them to decks on the UI thread. When
 * the caller passes the adapter's list as currentDecks, the append changes the displayed data
 * directly. onPreExecute only sets the dialog's message and mode; this task neither shows nor
 * dismisses the dialog.
 */
package com.galleto.hearthstonebestdecks.task;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.galleto.hearthstonebestdecks.DecksAdapter;
import com.galleto.hearthstonebestdecks.DecksListView;
import com.galleto.hearthstonebestdecks.domain.Deck;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DecksListEndlessDownloader extends AsyncTask<Void, Void, Void> {
	
	/**
	 * When currentDecks is given, this is the very same list object, so the caller sees every deck
	 * appended to it.
	 */
	public List<Deck> decks;
	/**
	 * Written only on the worker thread. It keeps the shared list untouched until onPostExecute
	 * merges it in on the UI thread.
	 */
	List<Deck> mNewDecks = new ArrayList<Deck>();
	String mUrl;
	String mPageTitle;
	DecksListView mDecksListView;
	ProgressDialog mProgressDialog;
	
	public DecksListEndlessDownloader(ProgressDialog progressDialog, DecksListView decksListView, String url, List<Deck> currentDecks) {
		mProgressDialog = progressDialog;
		mDecksListView = decksListView;
		mUrl = url;

		// A null argument starts a new, empty list.
		if(currentDecks != null)
			decks = currentDecks;
		else 
			decks = new ArrayList<Deck>();
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		mProgressDialog.setMessage("Loading...");
		mProgressDialog.setIndeterminate(false);
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			
			// A single fetch with Jsoup's default timeout and agent and no status check. Jsoup
			// reports HTTP error statuses as IOException, so they land in the catch below.
			Document doc = Jsoup.connect(mUrl).get();

			Elements bodyElements = doc.select("tbody").select("tr");
            Elements thead = doc.select("thead").select("th");

			for(Element rowElement : bodyElements){

				if(mUrl.contains("hearthstonetopdecks")) {
					mPageTitle = doc.select("h1.page-title").get(0).text();
					addElementToDecks(thead, rowElement);
			    }
				else if(mUrl.contains("hearthpwn")) {
					addElementToDecksHearthpwn(thead, rowElement);
				}
		    }
		} catch (IOException e ) {
			// Rows parsed before the failure are still merged by onPostExecute.
			e.printStackTrace();
		}
		return null;
	}

    /**
     * Same column rules as the first-page parser: a header that is missing reads the first column,
     * and the format depends on span.is-std. The difference is that rows are collected into
     * mNewDecks.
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

        // The site's single placeholder row for no matches is skipped, as on the first page.
        if (!name.toLowerCase().contains("no results were found")) {
            mNewDecks.add(deck);
        }
    }

    /**
     * Same rules as the first-page parser. Type comes from the second link in the Deck cell and
     * season from the fourth, and both stay "" when those links are missing.
     */
    private void addElementToDecks(Elements thead, Element rowElement) {
        String name;
        String type;
        String season;
        String score;
        String classification;
        String cost;
        String format;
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

            // For example, "Season 12" becomes "s12", while text of 7 characters or fewer is kept
            // as it is.
            if(s.length() > 7)
                season = "s" + s.substring(7);
            else
                season = s;
        }

        int columnIndexScore = getIndex(thead, "Score");
        score = rowElement.select("td").get(columnIndexScore).text();

        int columnIndexClass = getIndex(thead, "Class");
        // An index of 0 falls back to the first word of the page title, lower-cased.
        if(columnIndexClass > 0)
            classification = rowElement.select("td").get(columnIndexClass).text().toLowerCase();
        else
            classification = mPageTitle.toLowerCase().substring(0, mPageTitle.indexOf(" "));

        int columnIndexCost = getIndexCost(thead);

        cost = rowElement.select("td").get(columnIndexCost).text();

        int columnIndexFormat = getIndex(thead, "Format");

        format = rowElement.select("td").get(columnIndexFormat).text();

        Deck deck = new Deck(name, type, season, cost, url, score, classification, format);
        mNewDecks.add(deck);
    }

    /**
     * Returns the last header cell passing the img check, or 0 when none does.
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
     * Matches by substring, so the last matching header wins, with 0 when none matches.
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
	 * The page's decks are parsed into their own list off the UI thread and added here to the
	 * adapter's own list, so only a change notification is needed.
	 */
	@Override
	protected void onPostExecute(Void result) {
		decks.addAll(mNewDecks);
		((DecksAdapter)mDecksListView.getAdapter()).notifyDataSetChanged();
	}
}
