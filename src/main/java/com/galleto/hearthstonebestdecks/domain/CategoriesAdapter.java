/*
 * Turns a list of categories into list rows, each showing that category's image and title.
 */
package com.galleto.hearthstonebestdecks.domain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galleto.hearthstonebestdecks.R;

import java.util.List;

/**
 * Shows each category's image and title.
 */
public class CategoriesAdapter extends BaseAdapter
{
    private List<Category> categories;
    private LayoutInflater mInflater;

    public CategoriesAdapter(Context context, List<Category> categories)
    {
        this.categories = categories;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return categories.size();
    }

    @Override
    public Object getItem(int position)
    {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids shift if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row is reused as it is and only a null one is inflated; both get their image
        // and title set every time, so no old values remain.
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.list_item_category, parent, false);

        // A position outside the list throws from the list.
        Category category = categories.get(position);
        ((ImageView) convertView.findViewById(R.id.categoryImageView)).setImageDrawable(category.getImage());
        ((TextView) convertView.findViewById(R.id.categoryTitleTextView)).setText(category.getTitle());

        return convertView;
    }
}
