/*
 * Plain record of a deck's header and card sections; Sugar ORM maps each public field to a column,
 * and save inserts or updates the row.
 */
package com.galleto.hearthstonebestdecks;

import com.orm.SugarRecord;

/**
 * A deck kept in the local database. The card contents are stored as text that
 * SavedDeckDetailActivity parses back into cards.
 */
public class SavedDeck extends SugarRecord {
    public String name;
    public String type;
    public String season;
    public String cost;
    public String classCardTitle;
    public String classCardContent;
    public String neutralCardTitle;
    public String neutralCardContent;
}
