/*
 * A list view for decks that builds its own DecksAdapter from the list given to setDecks and
 * reports row taps as Deck objects. setDecks also registers the view as its item-click listener,
 * so taps are handled only after it has run. The listener set with setOnDeckClickListener then
 * receives the deck at the tapped position.
 */
package com.galleto.hearthstonebestdecks;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galleto.hearthstonebestdecks.domain.Deck;
import com.galleto.hearthstonebestdecks.domain.DeckClickListener;

import java.util.List;

public class DecksListView extends ListView implements AdapterView.OnItemClickListener
{
    private List<Deck> decks;
    private DeckClickListener deckClickListener;

    public DecksListView(Context context)
    {
        super(context);
    }

    public DecksListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public DecksListView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(ListAdapter adapter)
    {
        super.setAdapter(adapter);
    }

    public void setDecks(List<Deck> decks)
    {
        this.decks = decks;
        setAdapter( new DecksAdapter( getContext(), decks) );
        setOnItemClickListener( this );
    }

    public void setOnDeckClickListener(DeckClickListener deckClickListener)
    {
        this.deckClickListener = deckClickListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // With no listener set, the tap is dropped. The position indexes the list last passed to
        // setDecks.
        if(deckClickListener != null)
        {
            Deck clickedDeck = decks.get( position );
            deckClickListener.onDeckClicked( clickedDeck );
        }
    }
}
