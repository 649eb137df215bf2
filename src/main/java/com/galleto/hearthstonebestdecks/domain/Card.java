/*
 * Holds one deck card's name, mana, rarity, count and image URLs as text.
 */
package com.galleto.hearthstonebestdecks.domain;

public class Card {
	public String name;
	public String mana;
	public String rarity;
	public String count;
	public String urlSmallImage;
	public String urlFullImage;
}
