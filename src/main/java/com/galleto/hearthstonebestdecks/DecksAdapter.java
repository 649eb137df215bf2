/*
 * Adapts a list of Deck objects to list rows, one row per deck in list order. getView fills a
 * recycled or newly inflated row with the deck name, a class icon found by resource name, the
 * score and the cost. For the Wild format, the cost gets a bold leading W. The list is held by
 * reference in a package-visible field, which DeckListFragment reads back when paging.
 */
package com.galleto.hearthstonebestdecks;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galleto.hearthstonebestdecks.domain.Deck;

import java.util.List;

public class DecksAdapter extends BaseAdapter
{
    List<Deck> decks;
    private LayoutInflater mInflater;
    private Context mContext;

    public DecksAdapter(Context context, List<Deck> decks )
    {
        this.decks = decks;
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public int getCount()
    {
        return decks.size();
    }

    @Override
    public Object getItem(int position)
    {
        return decks.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Row ids are simply positions, so an id refers to a different deck once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A scrapped row is reused when one is given. A new row is inflated without a parent, so
        // layout attributes on the row's root element are ignored.
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.list_item_deck, null);

        Deck deck = decks.get(position);

        TextView deckNameTextView = (TextView) convertView.findViewById( R.id.deckNameTextView );
        TextView deckTypeTextView = (TextView) convertView.findViewById( R.id.deckTypeTextView );


        TextView deckRatingTextView = (TextView) convertView.findViewById(R.id.deckRatingTextView);
        TextView deckCostTextView = (TextView) convertView.findViewById(R.id.deckCostTextView);
        ImageView deckClassImageView = (ImageView) convertView.findViewById(R.id.deckClassImageView);

        int drawable;
        // Class names become drawable resource names. The three demon hunter spellings all map to
        // demonhunter, because spaces and hyphens cannot appear in resource names. Any other
        // classification is used as it is; for example, mage looks up a drawable named mage, and
        // getIdentifier returns 0 when none exists. The classification must not be null.
        if(deck.getClassification().equals("demon hunter") || deck.getClassification().equals("demon-hunter") || deck.getClassification().equals("demon"))
            drawable = mContext.getResources().getIdentifier( "demonhunter", "drawable", "com.galleto.hearthstonebestdecks");
        else
            drawable = mContext.getResources().getIdentifier( deck.getClassification(), "drawable", "com.galleto.hearthstonebestdecks");

        deckNameTextView.setText( deck.getName() );

        // With no matching drawable, the image view is cleared, as in a new row.
        if(drawable != 0)
        {
            Drawable icon = ContextCompat.getDrawable(mContext, drawable);
            deckClassImageView.setImageDrawable(icon);
        }
        else
        {
            deckClassImageView.setImageDrawable(null);
        }

        deckRatingTextView.setText(deck.getScore());

        // Only an exact, case-sensitive "Wild" gets the prefix. For example, a cost of 1200 is
        // shown as W1200 with only the W in bold.
        if(deck.getFormat().equals("Wild"))
        {
            String creditText = "W"+ deck.getCost();
            Spannable spannable = new SpannableString(creditText);
            spannable.setSpan(
                    new StyleSpan(Typeface.BOLD), // Span to add
                    0,                                  // Start of the span (inclusive)
                    1,                                  // End of the span (exclusive)
                    0);
            deckCostTextView.setText(spannable);
        }
        else
        {
            deckCostTextView.setText(deck.getCost());
        }

        return convertView;
    }
}
