/*
 * Summary of one deck built from a listing row. Every value is kept as text, and format is the
 * only field that can change after construction. Fields that a constructor does not take stay
 * null.
 */
package com.galleto.hearthstonebestdecks.domain;

public class Deck {
	
	private String name;
	private String url;
	private String type;
	private String season;
	private String cost;
	private String score;
    private String classification;
    private String format;
	
	/**
	 * Leaves score, classification and format null, so callers of their getters must allow for
	 * that.
	 */
	public Deck(String name, String type, String season, String cost, String url) {
		this.name = name;
		this.type = type;
		this.season = season;
		this.cost = cost;
		this.url = url;
	}

    /**
     * Leaves format null; setFormat can fill it in later.
     */
    public Deck(String name, String type, String season, String cost, String url, String score, String classification) {
        this.name = name;
        this.type = type;
        this.season = season;
        this.cost = cost;
        this.url = url;
        this.score = score;
        this.classification = classification;
    }

    /**
     * The form used by both list downloaders, which pass every field.
     */
    public Deck(String name, String type, String season, String cost, String url, String score, String classification, String format) {
        this.name = name;
        this.type = type;
        this.season = season;
        this.cost = cost;
        this.url = url;
        this.score = score;
        this.classification = classification;
        this.format = format;
    }
	
	public String getName() {
		return name;
	}
	public String getUrl() {
		return url;
	}

	public String getType() {
		return type;
	}

	public String getSeason() {
		return season;
	}

	public String getCost() {
		return cost;
	}

	public String getScore() {
		return score;
	}

    public String getClassification() {
        return classification;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
