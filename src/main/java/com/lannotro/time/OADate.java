package com.lannotro.time;

import android.widget.DatePicker;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class OADate {
	/**
	 * Send back the number of milliseconds since January 1, 1970, 00:00:00
	 * GMT of the given "yyyy-MM-dd HH:mm:ss" date.
	 */
	public static long toMilliseconds(String sql_date) {
		// The helper falls back to the current time when parsing fails, so an unparseable string
		// gives now rather than an error.
		return formatDateFromInputFormat(sql_date, "yyyy-MM-dd HH:mm:ss").getTime();
	}

	/**
	 * Format a date time-stamp(assuming that it comes from the mysql phrase
	 * NOW()). Thats the main goal. For special cases, see other available
	 * myformatDate functions.
	 * 
	 * @param date
	 * @param format
	 */
	public static String myFormatDate(String date, String format) {
		// An unparseable date is formatted as the current time, not as "".
		Date base_formatted_date = OADate.formatDateFromInputFormat(date,
				"yyyy-MM-dd HH:mm:ss");
		if (base_formatted_date == null)
			return "";
		DateFormat final_formatter = new SimpleDateFormat(format);
		return final_formatter.format(base_formatted_date);
	}

	/**
	 * 
	 * @param date
	 * @param i_format .... i : for input, o for output
	 * @param o_format
	 */
	public static String myFormatDate(String date, String i_format, String o_format) {
		Date timestamp = OADate.formatDateFromInputFormat(date, i_format);
		DateFormat final_formatter = new SimpleDateFormat(o_format);
		return final_formatter.format(timestamp);
	}

	/**
	 * Parses in the default time zone. On a ParseException the result is the current time rather
	 * than null.
	 */
	private static Date formatDateFromInputFormat(String date, String i_format) {
		/* Step 1 : set the correct inputFormat */
		DateFormat base_formatter = new SimpleDateFormat(i_format);
		Date base_formatted_date;
		try {
			base_formatted_date = base_formatter.parse(date);
		} catch (ParseException e) {
			base_formatted_date = new Date();
		}
		return base_formatted_date;
	}

	/**
	 * This and the similar wrappers below return "" when the date does not parse.
	 */
	public static String returnFormatedDate(String date) {
		String final_date = "";
		try {
			final_date = formatDate(date, "EEE dd MMM yyyy");
		} catch (ParseException e) {

		}
		return final_date;
	}

	public static String small(String date) {
		String final_date = "";
		try {
			final_date = formatDate(date, "dd MMM");
		} catch (ParseException e) {

		}
		return final_date;
	}
	
	public static String fullMonth(String date) {
		String final_date = "";
		try {
			final_date = formatDate(date, "dd MMMM");
		} catch (ParseException e) {
			
		}
		return final_date;
	}

	public static String yearMonthDay(String date) {
		String final_date = "";
		try {
			final_date = formatDate(date, "yyyy-MM-dd");
		} catch (ParseException e) {

		}
		return final_date;
	}

	public static String frenchDateAndTime(String date) {
		String final_date = "";
		try {
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date d_date = formatter.parse(date);
			// For example, "2015-03-05 14:07:00" gives "05 Mar 15 \u00e0 14h07".
			DateFormat final_formatter = new SimpleDateFormat("dd MMM yy '\u00e0' HH'h'mm");
			final_date = final_formatter.format(d_date);
		} catch (ParseException e) {

		}
		return final_date;
	}

	/**
	 * These three throw on unparseable input instead of returning a default. The month is 1 to 12.
	 */
	public static int getYearFromDate(String date) throws Exception {
		return Integer.parseInt(formatDate(date, "yyyy"));
	}

	public static int getMonthFromDate(String date) throws Exception {
		return Integer.parseInt(formatDate(date, "MM"));
	}

	public static int getDayFromDate(String date) throws Exception {
		return Integer.parseInt(formatDate(date, "dd"));
	}

	public static String fromDatePickerToString(DatePicker picker) {
		String day_string = String.valueOf(picker.getDayOfMonth()).trim();
		// DatePicker months are 0-based, so 1 is added. The string is unpadded, e.g. "2015-3-5",
		// and formatDate turns it into "2015-03-05".
		String month_string = String.valueOf(picker.getMonth() + 1).trim();
		String year_string = String.valueOf(picker.getYear()).trim();
		String final_date_format = year_string + "-" + month_string + "-" + day_string;

		String formated_date = "";
		try {
			formated_date = formatDate(final_date_format, "yyyy-MM-dd");
		} catch (Exception ex) {

		}
		return formated_date;
	}

	/**
	 * 
	 * @param date
	 * @param new_format
	 * @throws ParseException
	 */
	@Deprecated
	public static String formatDate(String date, String new_format) throws ParseException {
		/* Step 1 : set the correct inputFormat */
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		/* Step 2 : set the correct outputFormat */
		DateFormat outputFormat = new SimpleDateFormat(new_format);
		/* Step 3 return parsing */
		return outputFormat.format(formatter.parse(date));
	}

	/**
	 * @param _dob
	 *            String formatted in yyyy-MM-dd
	 * @return age or -1 if invalid date
	 */
	public static int ageFromDob(String _dob) {
		int age = 0;
		try {
			Calendar now = Calendar.getInstance();
			Calendar dob = Calendar.getInstance();
			Date date = new SimpleDateFormat("yyyy-MM-dd").parse(_dob);
			dob.setTime(date);

			// A birth date in the future returns -1, the same as an unparseable one.
			if (dob.after(now)) {
				age = -1;
			} else {
				// One is subtracted if this year's birthday has not come yet. For example, a birth
				// date of 2000-08-20 gives 14 on 2015-08-19 and 15 on 2015-08-20.
				age = now.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
				if (dob.get(Calendar.MONTH) > now.get(Calendar.MONTH)) {
					age--;
				} else if (dob.get(Calendar.MONTH) == now.get(Calendar.MONTH)) {
					if (dob.get(Calendar.DAY_OF_MONTH) > now.get(Calendar.DAY_OF_MONTH)) {
						age--;
					}
				}
			}
		} catch (ParseException e) {
			age = -1;
		}
		return age;
	}

	/**
	 * seconds to HH:mm:ss
	 * 
	 * @param raw_seconds
	 */
	public static String formatSeconds(int raw_seconds) {
		// Zero gives "", not "00:00:00".
		if (raw_seconds == 0)
			return ""; // could be 00:00:00 too
		int hours = raw_seconds / 3600;
		int rest = raw_seconds % 3600;
		int mins = rest / 60;
		int secs = rest % 60;
		// Under a minute gives bare seconds (45 -> "45"). Minutes are unpadded without hours (125
		// -> "2:05") and padded with them (3725 -> "1:02:05").
		if (hours == 0 && mins == 0)
			return String.valueOf(secs);
		return new StringBuilder()
				.append(hours == 0 ? mins : hours + ":" + (mins < 10 ? "0" : "") + mins).append(":").append(secs < 10 ? "0" : "")
				.append(secs).toString();
	}
}
