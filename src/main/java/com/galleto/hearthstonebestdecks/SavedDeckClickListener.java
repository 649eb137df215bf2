/*
 * Callback through which the saved deck list reports a tapped deck.
 */
package com.galleto.hearthstonebestdecks;

/**
 * Receives the saved deck the user picked.
 */
public interface SavedDeckClickListener {
    void onDeckClicked(SavedDeck deck);
}
