/*
 * Immutable category entry that pairs a title, an image, a tag and a page URL. All four are set
 * once in the constructor and exposed only through getters.
 */
package com.galleto.hearthstonebestdecks.domain;

import android.graphics.drawable.Drawable;

public class Category{

	private String title;
	private Drawable image;
	private String tag;
	private String url;

	public Category(String title, Drawable image, String tag, String url) {
		this.title = title;
		this.image = image;
		this.tag = tag;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getImage() {
		return image;
	}

	public String getTag() {
		return tag;
	}

	public String getUrl() {
		return url;
	}
}
