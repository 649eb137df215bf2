/*
 * Builds a hearthpwn deck search URL from a form and hands it to the host activity. onAttach takes
 * the activity as the OnSearchButtonClickedListener. onCreateView reads the category URL from the
 * arguments and starts SearchFieldsDownloader, which adds fixed format and cost choices, scrapes
 * the card-filter options from the category page, and then has initSpinners bind the name lists to
 * their spinners. On a click, setSearchUrl appends the text and spinner filters to the category
 * URL and the result goes to the callback. Spinner positions index parallel name and value lists,
 * so each pair must stay in step.
 */
package com.galleto.hearthstonebestdecks;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class SearchHearthpwnFragment extends Fragment {
    private String mCategoryUrl;
    public final String URL_EXTRA_KEY = "url";

    private EditText mDeckNameEditText;
    private Spinner mDeckCostSpinner;
    private Spinner mDeckFormatSpinner;
    private Spinner mNeutralCardsSpinner;
    private Button mSearchButton;

    /**
     * Parallel name/value lists: the name at a spinner position is displayed, and the value at the
     * same position, where used, goes into the URL. All are created empty here and only appended
     * to later.
     */
    private ArrayList<String> mDeckCostNames;
    private ArrayList<String> mDeckCostValues;
    private ArrayList<String> mDeckFormatNames;
    private ArrayList<String> mDeckFormatValues;
    private ArrayList<String> mNeutralCardsNames;
    private ArrayList<String> mNeutralCardsValues;
    // Container Activity must implement this interface
    OnSearchButtonClickedListener mCallback;
    /**
     * Rebuilt by setSearchUrl right before each callback.
     */
    private String mSearchUrl;


    public SearchHearthpwnFragment() {
        mDeckCostNames = new ArrayList<>();
        mDeckCostValues = new ArrayList<>();
        mDeckFormatNames = new ArrayList<>();
        mDeckFormatValues = new ArrayList<>();
        mNeutralCardsNames = new ArrayList<>();
        mNeutralCardsValues = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View theFragmentView =  inflater.inflate(R.layout.fragment_search_hearthpwn, container, false);

        // Base URL that every filter is appended to with '&', so it is expected to already carry a
        // query string.
        mCategoryUrl = getArguments().getString(URL_EXTRA_KEY);

        mDeckNameEditText = (EditText) theFragmentView.findViewById(R.id.searchDeckNameTopdecks);
        mSearchButton = (Button) theFragmentView.findViewById(R.id.searchButtonTopdecks);
        mDeckCostSpinner = (Spinner) theFragmentView.findViewById(R.id.searchDeckCost);
        mDeckFormatSpinner = (Spinner) theFragmentView.findViewById(R.id.searchDeckFormatTopdecks);
        mNeutralCardsSpinner = (Spinner) theFragmentView.findViewById(R.id.searchNeutralCardsTopdecks);
        // Index 0 of the card filter is a blank entry, so position 0 means no card filter and
        // scraped options start at index 1.
        mNeutralCardsNames.add("");
        mNeutralCardsValues.add("");
        // The spinners get their adapters only when this task finishes, and until then they are
        // empty.
        new SearchFieldsDownloader().execute();
        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSearchUrl();
                // mCallback was set in onAttach, which runs before onCreateView.
                mCallback.onSearchButtonClicked(mSearchUrl);
            }
        });

        return theFragmentView;
    }

    /**
     * ArrayAdapter item ids equal positions. Example: text "zoo" with card position 3, Standard
     * Only and Cheap gives the category URL followed by "&filter-search=zoo&filter-contains-card="
     * plus the third scraped value, then
     * "&filter-show-standard=y&filter-dust-cost-min=1&filter-dust-cost-max=1000".
     */
    private void setSearchUrl() {
        mSearchUrl = mCategoryUrl + "&filter-search=" + convertToSearchText(mDeckNameEditText.getText().toString());
        if (mNeutralCardsSpinner.getSelectedItemId() > 0) {
            mSearchUrl+="&filter-contains-card=" + mNeutralCardsValues.get((int) mNeutralCardsSpinner.getSelectedItemId());
        }
        if (mDeckFormatSpinner.getSelectedItemId() > 0) {
            mSearchUrl+="&filter-show-standard=y";
        }

        // Positions follow the order of mDeckCostNames. 0 (Any) adds nothing, 1 (free) caps the
        // dust cost at 0, and 2 to 4 add the cheap, medium and expensive ranges.
        switch ((int) mDeckCostSpinner.getSelectedItemId()) {

            case 0: {
                break;
            }
            case 1: {
                mSearchUrl+="&filter-dust-cost-max=0";
                break;
            }
            case 2: {
                mSearchUrl+="&filter-dust-cost-min=1&filter-dust-cost-max=1000";
                break;
            }
            case 3: {
                mSearchUrl+="&filter-dust-cost-min=1001&filter-dust-cost-max=5000";
                break;
            }
            case 4: {
                mSearchUrl+="&filter-dust-cost-min=5001";
                break;
            }
        }

    }

    /**
     * Trims the text, splits it on runs of whitespace, percent-encodes each word with Uri.encode
     * and joins the words with '+'. Example: "  Zoo  Warlock " gives "Zoo+Warlock". Blank input
     * splits into one empty word and returns an empty term.
     */
    private String convertToSearchText(String rawText) {
        String[] splitText = rawText.trim().split("\\s+");
        String searchText = "";
        for (String word : splitText){
            searchText += Uri.encode(word) + "+";
        }
        // Drops the '+' added after the last word.
        return searchText.substring(0, searchText.length()-1);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mCallback = (OnSearchButtonClickedListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    /**
     * Container Activity must implement this interface so our fragment can deliver messages
     */
    public interface OnSearchButtonClickedListener {
        /**
         * Called when the search button is clicked
         */
        public void onSearchButtonClicked(String searchUrl);
    }

     /**
      * The scrape runs off the main thread, and the spinners are filled only after it, so the
      * lists are complete before any adapter sees them.
      */
     private class SearchFieldsDownloader extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            downloadSpinnerData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            zzir.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initSpinners();
                }
            });

        }
    }

    /**
     * Runs on the worker thread. The fixed format and cost entries are added before the network
     * call, so they exist even when the page fetch fails.
     */
    private void downloadSpinnerData() {
        try {
            mDeckFormatNames.add("All Formats");
            mDeckFormatNames.add("Standard Only");
            mDeckFormatValues.add("0");
            mDeckFormatValues.add("1");


            mDeckCostNames.add("Any");
            mDeckCostNames.add("free");
            mDeckCostNames.add("Cheap(0-1000)");
            mDeckCostNames.add("Medium(1000-5000)");
            mDeckCostNames.add("Expensive(>5000)");


            // Blocking fetch of the category page; an IOException leaves the card filter with only
            // its blank entry.
            Document doc = Jsoup.connect(mCategoryUrl).get();

            // Each option of the page's card filter select adds its visible text as a name and its
            // value attribute as the URL value, after the blank entry.
            Elements options = doc.select("select#filter-contains-card").select("option");
            for (Element option : options){
                mNeutralCardsNames.add(option.text());
                mNeutralCardsValues.add(option.attr("value"));
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initSpinners() {
        // Nothing to fill once the fragment has left its activity
        if (getActivity() == null) return;
        // Application of the Array to the Spinner
        ArrayAdapter spinnerCostArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, mDeckCostNames);
        mDeckCostSpinner.setAdapter(spinnerCostArrayAdapter);
        ArrayAdapter spinnerFormatArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, mDeckFormatNames);
        mDeckFormatSpinner.setAdapter(spinnerFormatArrayAdapter);

        ArrayAdapter spinnerNeutralCardArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, mNeutralCardsNames);
        mNeutralCardsSpinner.setAdapter(spinnerNeutralCardArrayAdapter);
    }
}
