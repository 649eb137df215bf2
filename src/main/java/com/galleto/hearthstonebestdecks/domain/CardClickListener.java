/*
 * Card click callback; implementers also handle View's onClick.
 */
package com.galleto.hearthstonebestdecks.domain;

import android.view.View;

public interface CardClickListener extends View.OnClickListener {
    void onCardClicked(Card card);
}
