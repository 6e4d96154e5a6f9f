/*
 * Holds a badge's id and slug, read from JSON or given directly, plus display fields that Populate
 * fills in later.
 */
package com.zenralin.askedia.models;

import android.graphics.drawable.Drawable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A badge a user can win. Id and slug come from the server (or the game itself); name,
 * description and image stay null until BadgeHelper.build populates them from the slug.
 */
public class Badge {

	private int id;
	private String slug;
	private String name;
	private String description;
	private Drawable image;
	
	public Badge(int id, String slug) {
		this.id = id;
		this.slug = slug;
	}
	
	public Badge(JSONObject jbadge) throws JSONException {
		// Missing "_id" or "slug" makes this throw JSONException, so no badge is built from
		// incomplete JSON.
		fromJSON(jbadge);
	}
	
	
	
	//**--------------------**//
	//**-- Deserialization --**//
	//**--------------------**//
	
	private void fromJSON(JSONObject jbadge) throws JSONException {
		
		// "_id" must hold a value getInt can read as an int.
		id = jbadge.getInt("_id");
		slug = jbadge.getString("slug");
	}
	
	
	/**
	 * Set the display fields
	 */
	public void Populate(String name, String description, Drawable image) {
		// Until this is called, the name, description and image getters return null.
		this.name = name;
		this.description = description;
		this.image = image;
	}
	
	public int getId() { return id; }
	public String getSlug() { return slug; }
	public String getName() { return name; }
	public String getDescription() { return description; }
	public Drawable getImage() { return image; }
	
}
