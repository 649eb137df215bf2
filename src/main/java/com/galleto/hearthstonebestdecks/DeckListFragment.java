/*
 * Shows a list of decks loaded from a URL given in the fragment arguments, and loads more pages as
 * the user scrolls. onCreateView starts a first download for that URL. It also installs an
 * InfiniteScrollListener whose loadMore builds the next page URL and starts an endless download,
 * which is handed the adapter's current decks. RefreshDeckList reloads from a new URL, and
 * isFirstLaunched re-arms the first-page handling. Deck taps go from the list view to this
 * fragment and then to the host activity, which must implement DeckClickListener.
 */
package com.galleto.hearthstonebestdecks;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galleto.hearthstonebestdecks.domain.Deck;
import com.galleto.hearthstonebestdecks.domain.DeckClickListener;
import com.galleto.hearthstonebestdecks.task.DecksListDownloader;
import com.galleto.hearthstonebestdecks.task.DecksListEndlessDownloader;

import java.util.ArrayList;
import java.util.List;

public class DeckListFragment extends Fragment implements DeckClickListener {
    public final String URL_EXTRA_KEY = "url";
    public final String DECK_URL_EXTRA = "deck_url_extra";
    public ProgressDialog mProgressDialog;
    public String mUrlDeckList;
    public boolean isFirstLaunched;
    public DecksListView mListView;
    public TextView mHintTextView;
    public List<Deck> mDecks = new ArrayList<>();
    DeckClickListener mCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deck_list, container, false);
        // Marks the next loadMore as the first one for this list, so its page number is reset
        // there.
        isFirstLaunched = true;
        mHintTextView = (TextView) view.findViewById(R.id.hintTextViewDeckListFragment);
        mListView = (DecksListView) view.findViewById(R.id.decksListView);
        mListView.setOnDeckClickListener(this);
        mListView.setOnScrollListener(new InfiniteScrollListener(5) {
            @Override
            public void loadMore(int page, int totalItemsCount) {
                // The listener's page count is already 1 when it first calls with page 2.
                // Resetting makes this call use page 1, so getNewUrl asks for page 2, the page
                // after the first download. Later calls pass the listener's own page: after the
                // next growth it calls with 2, which requests page 3.
                if(isFirstLaunched)
                {
                    page = currentPage = 0;
                    page++;
                    isFirstLaunched = false;
                }

                // Reads the adapter's own list, so the downloader works on the decks currently
                // shown. With none loaded yet, no request is made.
                DecksAdapter mAdapter = (DecksAdapter) mListView.getAdapter();
                mDecks = mAdapter.decks;

                if(mDecks.size()>0)
                {
                    String url = getNewUrl(mUrlDeckList, page);

                    Log.d("page:", String.valueOf(page));

                    DecksListEndlessDownloader endlessDownloader = new DecksListEndlessDownloader(mProgressDialog, mListView, url, mDecks);
                    endlessDownloader.execute();
                }
            }
        });

        // The arguments must carry the list URL under the url key. It is read after the scroll
        // listener is installed, and loadMore reads the field only when it is called.
        mUrlDeckList = getArguments().getString( URL_EXTRA_KEY );

        mProgressDialog = new ProgressDialog( getActivity() );
        MainActivity activity = (MainActivity) getActivity();
        DecksListDownloader mDeckDownloadTask = new DecksListDownloader(mProgressDialog, mListView, mUrlDeckList, activity);
        mDeckDownloadTask.execute();
        return view;
    }

    /**
     * Builds the URL for the page after currentPage. For example, page 1 gives "/page/2" appended
     * for URLs containing the substring checked below, and "&page=2" otherwise. The second form
     * relies on the URL already having a query string.
     */
    private String getNewUrl(String url, int currentPage)
    {
        int nextPage = currentPage + 1;

        if(url.contains("hearthstonetopdecks"))
        {
            // pages are addressed by a path segment
            return url + "/page/" + nextPage;

        }else //other
        {
            // pages are addressed by a query parameter
            return url + "&page="+nextPage;
        }
    }

    /**
     * Reuses the same progress dialog and list view. Setting isFirstLaunched again makes the next
     * scroll load start over at page 2 of the new URL.
     */
    public void RefreshDeckList(String url)
    {
        mUrlDeckList = url;
        isFirstLaunched = true;

        DecksListDownloader mDeckDownloadTask = new DecksListDownloader(mProgressDialog, mListView, mUrlDeckList, (MainActivity) getActivity());
        mDeckDownloadTask.execute();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity has to implement DeckClickListener; otherwise attaching fails with a
        // ClassCastException.
        try {
            mCallback = (DeckClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onDeckClicked( Deck deck )
    {
        // Forwards the tap to the host stored in onAttach.
        mCallback.onDeckClicked(deck);
    }
}
