/*
 * Adapts a list of SavedDeck records to list_item_deck rows. It reuses a recycled row when one is
 * given and always rebinds all four text fields, so no values from an earlier deck remain.
 */
package com.galleto.hearthstonebestdecks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class SavedDecksAdapter extends BaseAdapter {

    /**
     * Kept as the caller's own list, and positions index straight into it.
     */
    List<SavedDeck> decks;
    private LayoutInflater mInflater;


    public SavedDecksAdapter(Context context, List<SavedDeck> savedDecks) {
        decks = savedDecks;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return decks.size();
    }

    @Override
    public Object getItem(int position) {
        return decks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id follows the position rather than the deck.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View theDeckListItemView = convertView;
        if (theDeckListItemView == null){
            theDeckListItemView = mInflater.inflate(R.layout.list_item_deck, null);
        }
        SavedDeck theDeck = decks.get(position);
        TextView nameTV = (TextView) theDeckListItemView.findViewById(R.id.deckNameTextView);
        TextView typeTV = (TextView) theDeckListItemView.findViewById(R.id.deckTypeTextView);
        TextView ratingTV = (TextView) theDeckListItemView.findViewById(R.id.deckRatingTextView);
        TextView costTV = (TextView) theDeckListItemView.findViewById(R.id.deckCostTextView);
        nameTV.setText(theDeck.name);
        typeTV.setText(theDeck.type);
        // The rating field shows the deck's season value.
        ratingTV.setText(theDeck.season);
        costTV.setText(theDeck.cost);
        return theDeckListItemView;


    }
}
