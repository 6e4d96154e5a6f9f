/*
 * One category parsed from the JSON fields _id, name and pic_jpg. Categories are ordered by a
 * case-sensitive String comparison of their names.
 */
package com.zenralin.askedia.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief
 * A category to which a question can be about
 */
public class Category implements Comparable<Category>{

	private int id;
	private String name;
	private String pic_name;
	
	/**
	 * A missing field makes getInt or getString throw JSONException, so no half-filled Category is
	 * ever returned.
	 */
	public Category(JSONObject jcategory) throws JSONException {
		fromJSON(jcategory);
	}
	
	@Override
	public int compareTo(Category another) {
		return this.name.compareTo(another.getName());
	}
	
	
	
	//**--------------------**//
	//**-- Deserialization --**//
	//**--------------------**//
	
	private void fromJSON(JSONObject jcategory) throws JSONException {
		
		id = jcategory.getInt("_id");
		name = jcategory.getString("name");
		pic_name = jcategory.getString("pic_jpg");
	}
	
	
	@Override
	public String toString() { return name; }
	public int getId() { return id; }
	public String getName() { return name; }
	public String getPictureName() { return pic_name; }
	
}
