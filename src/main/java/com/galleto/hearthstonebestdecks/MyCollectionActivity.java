/*
 * Lists the saved decks and opens a tapped one in the detail screen by its database id.
 */
package com.galleto.hearthstonebestdecks;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Lists the saved decks. The list is read again each time the screen comes to the front, so a
 * deck deleted in the detail screen is gone.
 */
public class MyCollectionActivity extends AppCompatActivity implements SavedDeckClickListener {

    private SavedDecksListView mSavedDecksListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);

        mSavedDecksListView = (SavedDecksListView) findViewById(R.id.savedDecksListView);
        mSavedDecksListView.setOnDeckClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate, so the list view and its click listener are in place before the
        // decks arrive.
        mSavedDecksListView.setDecks(SavedDeck.listAll(SavedDeck.class));
    }

    @Override
    public void onDeckClicked(SavedDeck deck) {
        Intent intent = new Intent(this, SavedDeckDetailActivity.class);
        // The cast unboxes the record's Long id so that the long overload of putExtra is used; the
        // detail screen must read it back as a long.
        intent.putExtra("deck_id_extra", (long) deck.getId());
        startActivity(intent);
    }
}
