/*
 * Turns a News item into values ready for display: the source id, a full-month date heading, hour
 * and minute strings, and a message built by NewsHelper. The constructor needs the previous item's
 * date to decide whether this item starts a new day. toLog writes every value to the Android log.
 */
package com.zenralin.askedia.models;

import android.content.Context;
import android.util.Log;

import com.lannotro.time.OADate;
import com.zenralin.askedia.helper.NewsHelper;

public class NewsExtended {
	
	private final String TAG = getClass().getName();

	
	public NewsExtended(Context context, News news, String prev_news_date) {
		
		source_id = news.getSourceId();
		// True when this item's year-month-day differs from the previous item's, so an item that
		// follows one from another day is marked as a separator.
		is_separator = (OADate.yearMonthDay(news.getDate()).equals(OADate.yearMonthDay(prev_news_date)) == false);
		date = OADate.fullMonth(news.getDate());
		formated_hour = OADate.myFormatDate(news.getDate(), "HH");
		// The colon is added here, so showing the hour and minute one after the other gives HH:mm.
		formated_minute = ":" + OADate.myFormatDate(news.getDate(), "mm");
		message = NewsHelper.makeMessage(context, news);
	}
	
	
	public int getSourceId() { return source_id; }
	public boolean isSeparator() { return is_separator; }
	public String getMessage() { return message; }
	public String getDate() { return date; }
	public String getFormatedHour() { return formated_hour; }
	public String getFormatedMinute() { return formated_minute; }
	
	
	
	public void toLog() {
		
		Log.i(TAG + ".toLog", "------------------------");
		Log.i(TAG + ".toLog", "News extended source id: " + source_id);
		Log.i(TAG + ".toLog", "Is separator: " + is_separator);
		Log.i(TAG + ".toLog", "Message: " + message);
		Log.i(TAG + ".toLog", "Date: " + date);
		Log.i(TAG + ".toLog", "Hour: " + formated_hour);
		Log.i(TAG + ".toLog", "Minute: " + formated_minute);
		Log.i(TAG + ".toLog", "------------------------");
	}
	
	
	
	private int source_id;
	private boolean is_separator;
	private String message;
	private String date;
	private String formated_hour;
	private String formated_minute;
}
