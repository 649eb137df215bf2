/*
 * Mutable holder for one deck's details. Both card lists start out empty rather than null, so
 * cards can be added straight away.
 */
package com.galleto.hearthstonebestdecks.domain;

import java.util.ArrayList;
import java.util.List;

public class DeckDetail {

	public String deckName;
	public String heroClass;
	public String type;
	public String season;
	public String classCardsTitle;
	public List<Card> classCards = new ArrayList<Card>();
	public String neutralCardsTitle;
	public List<Card> neutralCards = new ArrayList<Card>();
}
