/*
 * One news-feed event parsed from JSON. It records the source and destination users by id and
 * name, the question and category involved, a message code and the raw date string. Plain getters
 * and setters expose each field.
 */
package com.zenralin.askedia.models;

import org.json.JSONException;
import org.json.JSONObject;

public class News {
	
	
	/**
	 * Every key is required, and a missing or non-numeric value throws JSONException. Some JSON
	 * keys differ from the field names, for example src_id is stored as source_id.
	 */
	public News(JSONObject jnews) throws JSONException {
		
		id = jnews.getInt("id");
		date = jnews.getString("date");
		source_id = jnews.getInt("src_id");
		src_username = jnews.getString("src_username");
		dest_id = jnews.getInt("dest_id");
		dest_username = jnews.getString("dest_username");
		question_id = jnews.getInt("question_id");
		category = jnews.getInt("category");
		message_code = jnews.getInt("message_code");
	}
	
	public int getId() { return id; }
	public String getDate() { return date; }
	public int getSourceId() { return source_id; }
	public int getDestId() { return dest_id; }
	public int getQuestionId() { return question_id; }
	public int getCategory() { return category; }
	public int getMessageCode() { return message_code; }
	public String getSourceUsername() { return src_username; }
	public String getDestUsername() { return dest_username; }

	
	public void setId(int id) { this.id = id; }
	public void setDate(String date) { this.date = date; }
	public void setSourceId(int src_id) { this.source_id = src_id; }
	public void setDestId(int dest_id) { this.dest_id = dest_id; }
	public void setQuestionId(int question_id) { this.question_id = question_id; }
	public void setCategory(int category) { this.category = category; }
	public void setMessageCode(int message_code) { this.message_code = message_code; }
	public void setSourceUsername(String src_username) { this.src_username = src_username; }
	public void setDestUsername(String dest_username) { this.dest_username = dest_username; }
	
	
	
	private int id;
	/**
	 * Kept as the raw server string; NewsExtended parses it with OADate to get the day, hour and
	 * minute.
	 */
	private String date; //TODO: use OADate field?
	private int source_id;
	private int dest_id;
	private int question_id;
	private int category;
	private int message_code;
	private String src_username;
	private String dest_username;
	
}
