package com.galleto.hearthstonebestdecks.domain;

/**
 * Receives the category the user picked.
 */
public interface CategoryClickListener {
	void onCategoryClicked(Category category);
}
