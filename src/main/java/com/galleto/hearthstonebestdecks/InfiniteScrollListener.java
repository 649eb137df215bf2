/*
 * Calls loadMore when the user scrolls near the end of a list, and counts pages as the item count
 * grows. isLoading blocks further calls until the count rises or the list shrinks, so a subclass
 * that adds no items leaves the listener waiting.
 */
package com.galleto.hearthstonebestdecks;

import android.widget.AbsListView;

public abstract class InfiniteScrollListener implements AbsListView.OnScrollListener
{
    private int bufferItemCount = 10;

    public int currentPage = 0;

    private int itemCount = 0;

    private boolean isLoading = true;

    public InfiniteScrollListener( int bufferItemCount)
    {
        this.bufferItemCount = bufferItemCount;
    }

    public abstract void loadMore(int page, int totalItemsCount);

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // A drop in the count means the list was replaced. Tracking resyncs and paging starts
        // over, and an empty list waits for items before paging again.
        if( totalItemCount < itemCount )
        {
            this.itemCount = totalItemCount;
            this.currentPage = 0;
            this.isLoading = false;
            if( totalItemCount == 0 )
            {
                this.isLoading = true;
            }
        }

        if(isLoading && ( totalItemCount > itemCount ))
        {
            isLoading = false;
            itemCount = totalItemCount;
            currentPage++;
        }

        // For example, with bufferItemCount 5, 20 items and 8 visible, loading starts once the
        // first visible item reaches 7, since 20 - 8 <= 7 + 5.
        if(!isLoading && ( totalItemCount - visibleItemCount ) <= ( firstVisibleItem + bufferItemCount ))
        {
            loadMore(currentPage+1 , totalItemCount);
            isLoading = true;
        }
    }
}
