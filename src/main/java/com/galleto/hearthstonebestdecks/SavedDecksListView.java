/*
 * A ListView that owns its saved-deck adapter and turns row clicks into deck objects. setDecks
 * wraps the list in a SavedDecksAdapter and registers the view as its own item-click listener.
 * onItemClick looks the clicked position up in the same list and passes the SavedDeck to the
 * listener given to setOnDeckClickListener.
 */
package com.galleto.hearthstonebestdecks;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

public class SavedDecksListView extends ListView implements AdapterView.OnItemClickListener {
    private SavedDeckClickListener deckClickListener;
    private List<SavedDeck> mSavedDecks;

    public SavedDecksListView(Context context) {
        super(context);

    }

    public SavedDecksListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SavedDecksListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    public void setDecks(List<SavedDeck> savedDecks) {
        this.mSavedDecks = savedDecks;

        // The adapter and mSavedDecks wrap the same list, so click positions line up with it.
        this.setAdapter(new SavedDecksAdapter(this.getContext(), savedDecks));

        this.setOnItemClickListener(this);
    }

    public void setOnDeckClickListener(SavedDeckClickListener listener){
        this.deckClickListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (deckClickListener != null){
            // Clicks that arrive before a listener is set are dropped.
            deckClickListener.onDeckClicked(mSavedDecks.get(position));
        }
    }
}
