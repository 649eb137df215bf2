/*
 * A list view that shows Category entries through a CategoriesAdapter and turns row taps into
 * category callbacks. Nothing is shown until setCategories runs: it keeps the list, installs the
 * adapter and registers the view as its own item-click listener.
 */
package com.galleto.hearthstonebestdecks;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galleto.hearthstonebestdecks.domain.CategoriesAdapter;
import com.galleto.hearthstonebestdecks.domain.Category;
import com.galleto.hearthstonebestdecks.domain.CategoryClickListener;

import java.util.List;

public class CategoryListView extends ListView implements AdapterView.OnItemClickListener
{
    private List<Category> categories;
    private CategoryClickListener categoryClickListener;

    public CategoryListView(Context context)
    {
        super(context);
    }

    public CategoryListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CategoryListView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(ListAdapter adapter)
    {
        super.setAdapter(adapter);
    }

    public void setOnCategoryClickListener(CategoryClickListener categoryClickListener)
    {
        this.categoryClickListener = categoryClickListener;
    }

    /**
     * The list is kept so that onItemClick can map a tapped position back to the Category shown in
     * that row.
     */
    public void setCategories(List<Category> categories)
    {
        this.categories = categories;
        setAdapter(new CategoriesAdapter(getContext(), categories));
        setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // When no listener has been set, taps are ignored. The position indexes the list last
        // passed to setCategories.
        if(categoryClickListener!=null)
            categoryClickListener.onCategoryClicked(categories.get(position));
    }
}
