/*
 * A user comment parsed from JSON. It holds its server counts for rate and flag, plus local flags
 * that record whether it has been rated or flagged. The counts can be moved up or down by one, and
 * each setter overwrites one field with no checks.
 */
package com.zenralin.askedia.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment {
	
	
	public Comment(JSONObject jcomment) throws JSONException {
		
		id = jcomment.getInt("_id");
		rate = jcomment.getInt("rate");
		flag = jcomment.getInt("flag");
		posted_by = jcomment.getString("user_id");
		text = jcomment.getString("text");
		date = jcomment.getString("date");
		// is_rated and is_flagged are not read from the JSON, so every parsed comment starts with
		// both set to false.
		is_rated = false;
		is_flagged = false;
	}
	
	
	public int getId() { return id; };
	public int getRate() { return rate; };
	public int getFlag() { return flag; };
	public String getPostedBy() { return posted_by; };
	public String getText() { return text; };
	public String getDate() { return date; };
	public boolean getIsRated() { return is_rated; };
	public boolean getIsFlagged() { return is_flagged; };
	
	
	/**
	 * true adds one and false subtracts one, with no lower bound; for example, a rate of 0 with
	 * false becomes -1. incrementFlag works the same way on flag.
	 */
	public void incrementRate(boolean increase) { rate += (increase ? 1 : -1); };
	public void incrementFlag(boolean increase) { flag += (increase ? 1 : -1); };
	public void setId(int id) { this.id = id; };
	public void setRate(int rate) { this.rate = rate; };
	public void setFlag(int flag) { this.flag = flag; };
	public void setPostedBy(String posted_by) { this.posted_by = posted_by; };
	public void setText(String text) { this.text = text; };
	public void setDate(String date) { this.date = date; };
	public void setIsRated(boolean is_rated) { this.is_rated = is_rated; }
	public void setIsFlagged(boolean is_flagged) { this.is_flagged = is_flagged; }
	
	
	private int id;
	private int rate;
	private int flag;
	private String posted_by;
	private String text;
	private String date;
	private boolean is_rated;
	private boolean is_flagged;

}
