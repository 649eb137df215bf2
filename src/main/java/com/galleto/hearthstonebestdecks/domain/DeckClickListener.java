/*
 * Callback that receives the deck a user picked from a list.
 */
package com.galleto.hearthstonebestdecks.domain;

public interface DeckClickListener {
	void onDeckClicked(Deck deck);
}
