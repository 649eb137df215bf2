/*
 * Shows a search form for one deck category and turns what the user entered into a search URL for
 * the host activity. onCreateView reads the category page URL from the arguments, binds the views
 * and starts SearchFieldsDownloader. On a worker thread, that task fetches the page and fills
 * paired name and value lists from three select elements. When it finishes, initSpinners binds the
 * name lists to the spinners. On a click, the URL is built from the text box and from the value at
 * each spinner's selected position, then handed to the activity, which onAttach requires to
 * implement OnSearchButtonClickedListener.
 */
package com.galleto.hearthstonebestdecks;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.internal.zzir;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SearchHearthstonetopdecksFragment extends Fragment {

    /**
     * Argument key for the category page URL. onCreateView reads it through getArguments, so the
     * fragment must get arguments containing this key before it is shown.
     */
    public final String URL_EXTRA_KEY = "url";
    /**
     * The host activity, set in onAttach and called on every search click.
     */
    OnSearchButtonClickedListener mCallback;
	private String mCategoryUrl;
	private EditText mDeckNameEditText;
	private Button mSearchButton;
    private Spinner mDeckTypeSpinner;
    private Spinner mDeckFormatSpinner;
    private Spinner mNeutralCardsSpinner;

    /**
     * Rebuilt by setSearchUrl on every click, just before it is passed to mCallback.
     */
    private String mSearchUrl;

    /**
     * The six lists form name/value pairs with matching indexes. A name is shown in a spinner, and
     * the value at the same index goes into the URL. They are written on the worker thread and
     * read later by the adapters and by setSearchUrl.
     */
    private ArrayList<String> mDeckTypeNames;
    private ArrayList<String> mDeckTypeValues;
    private ArrayList<String> mDeckFormatNames;
    private ArrayList<String> mDeckFormatValues;
    private ArrayList<String> mNeutralCardsNames;
    private ArrayList<String> mNeutralCardsValues;

    public interface OnSearchButtonClickedListener {
        public void onSearchButtonClicked(String url);
    }

    public SearchHearthstonetopdecksFragment() {
        mDeckTypeNames = new ArrayList<String>();
        mDeckTypeValues = new ArrayList<String>();
        mDeckFormatNames = new ArrayList<String>();
        mDeckFormatValues = new ArrayList<String>();
        mNeutralCardsNames = new ArrayList<String>();
        mNeutralCardsValues = new ArrayList<String>();
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_search_hearthstonetopdecks, container, false);

        Bundle args = getArguments();
		// getArguments returns null when no arguments were set, so this line needs them.
		mCategoryUrl = args.getString(URL_EXTRA_KEY);

		mDeckNameEditText = (EditText)view.findViewById(R.id.searchDeckNameTopdecks);
		mSearchButton = (Button)view.findViewById(R.id.searchButtonTopdecks);

        mDeckTypeSpinner = (Spinner)view.findViewById(R.id.searchDeckTypeTopdecks);
        mDeckFormatSpinner = (Spinner)view.findViewById(R.id.searchDeckFormatTopdecks);
        mNeutralCardsSpinner = (Spinner)view.findViewById(R.id.searchNeutralCardsTopdecks);
        // A blank entry added before the download makes position 0 of the neutral-card spinner
        // mean no filter. It also keeps that list non-empty, which is why setSearchUrl reads it
        // without an isEmpty check.
        mNeutralCardsNames.add("");
        mNeutralCardsValues.add("");

        // Runs alongside the rest of view creation, so the spinners stay empty until it completes.
        SearchFieldsDownloader downloader = new SearchFieldsDownloader();
        downloader.execute();
		
		mSearchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                setSearchUrl();

                // Requires onAttach to have set mCallback.
                mCallback.onSearchButtonClicked(mSearchUrl);
            }
		});
		
		
		return view;
	}

    /**
     * The item id is used as a list index. With ArrayAdapter the id equals the position, which
     * keeps it in step with the parallel Values lists. An empty Values list, when the options did
     * not arrive, gives the blank choice.
     */
    private void setSearchUrl() {
        // Example: with the text "Face Hunter" and no type or format options loaded, the result is
        // the category URL followed by "/?st=Face+Hunter&t_id=&f_id=&nc_id%5B%5D=" and the
        // neutral-card value, where %5B%5D is the percent-encoded "[]" of the parameter name.
        mSearchUrl = mCategoryUrl
        + "/?st=" + convertToSearchText(mDeckNameEditText.getText().toString())
        + "&t_id=" + (mDeckTypeValues.isEmpty() ? "" : mDeckTypeValues.get((int)mDeckTypeSpinner.getSelectedItemId()))
        + "&f_id=" + (mDeckFormatValues.isEmpty() ? "" : mDeckFormatValues.get((int)mDeckFormatSpinner.getSelectedItemId()))
        + "&nc_id%5B%5D=" + mNeutralCardsValues.get((int)mNeutralCardsSpinner.getSelectedItemId());

        Log.d("mSearchUrl:", mSearchUrl);
    }

    /**
     * Joins whitespace-separated words, each URL-encoded, with '+'. For example "Face  Hunter"
     * becomes "Face+Hunter". Empty or blank input yields "", and leading or trailing whitespace is
     * dropped.
     */
    private String convertToSearchText(String deckName) {
        String convertedText = "";
        // Splitting on "\\s+" treats a run of spaces as one separator, so no empty words appear
        // between real ones.
        String[] tokens = deckName.trim().split("\\s+");
        for(String t : tokens)
            convertedText += Uri.encode(t) + "+";

        // drop the trailing '+'
        return convertedText.substring(0, convertedText.length()-1);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (OnSearchButtonClickedListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with the activity's name so a host without the interface fails at attach
            // time instead of at the first click.
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    /**
     * Reads mCategoryUrl and writes the six lists off the UI thread, so it must start only after
     * onCreateView has set mCategoryUrl.
     */
    private class SearchFieldsDownloader extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            downloadSpinnerData();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The adapters are created only after doInBackground has returned, so the lists are
            // complete when they are read.
            zzir.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initSpinners();
                }
            });
        }
    }

    private void downloadSpinnerData() {
        try {
            Document doc = Jsoup.connect(mCategoryUrl).get();

            // Each option of the select with id type-sort adds its text and its value attribute at
            // the same index, keeping the pair aligned. The two blocks after this one do the same
            // for format and neutral cards.
            Elements types = doc.select("select#type-sort").select("option");
            for (Element type : types) {
                mDeckTypeNames.add(type.text());
                mDeckTypeValues.add(type.attr("value"));
            }

            Elements formats = doc.select("select#format-type-sort").select("option");
            for (Element f : formats) {
                mDeckFormatNames.add(f.text());
                mDeckFormatValues.add(f.attr("value"));
            }

            Elements neutralCards = doc.select("select#neutral-card-sort").select("option");
            for (Element c : neutralCards) {
                mNeutralCardsNames.add(c.text());
                mNeutralCardsValues.add(c.attr("value"));
            }

        } catch (IOException e) {
            // After a failed fetch, the type and format lists stay empty and the neutral list
            // keeps only its blank entry. The spinners still get adapters.
            e.printStackTrace();
        }
    }

    /**
     * Must run on the UI thread after downloadSpinnerData has finished filling the lists. Does
     * nothing once the fragment has left its activity.
     */
    private void initSpinners() {
        if (getActivity() == null) return;
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, mDeckTypeNames);
        mDeckTypeSpinner.setAdapter(typeAdapter);

        ArrayAdapter<String> formatAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, mDeckFormatNames);
        mDeckFormatSpinner.setAdapter(formatAdapter);

        ArrayAdapter<String> neutralCardAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, mNeutralCardsNames);
        mNeutralCardsSpinner.setAdapter(neutralCardAdapter);
    }
}
