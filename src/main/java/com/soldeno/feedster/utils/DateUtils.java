/*
 * Converts between date strings, times and display text. It parses ISO 8601 durations into seconds
 * and parses or formats dates with English month and day names. It also builds relative date
 * labels and formats second counts as clock-style strings.
 */
package com.soldeno.feedster.utils;

import android.content.Context;
import android.util.Log;

import com.google.api.client.util.DateTime;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	//Convert ISO 8601 duration to seconds
	public static long getDuration(String duration) {
		long mills = 0;

		// Splitting on T separates the day part from the time part, e.g. "P1DT2H" gives "P1D" and
		// "2H", which add up to 86400 + 7200 = 93600; an empty string returns 0.
		String[] splitter = duration.split("T");

		if (!splitter[0].isEmpty()) {
			// PT15M33S.
			final Object[][] days = {{"D", 24 * 60 * 60}};
			final Object[][] times = {{"H", 60 * 60}, {"M", 60}, {"S", 1}};

			// substring(1) drops the leading P. For "PT15M33S" the day part is empty and adds 0,
			// while "15M33S" adds 900 + 33 = 933.
			mills += getMillis(splitter[0].substring(1), days);
			if (splitter.length > 1) {
				mills += getMillis(splitter[1], times);
			}
		}

		return mills;
	}

	/**
	 * Searches for each unit letter in the order given and cuts off the consumed number and
	 * letter, so units must appear in that order. Each number must parse as an int, or
	 * NumberFormatException is thrown.
	 */
	private static long getMillis(String duration, Object[][] times) {
		int tempTime;
		long currentMills = 0;
		String subDuration = duration;
		String number;

		for (int i = 0; i < times.length; i++) {
			tempTime = subDuration.indexOf((String) times[i][0]);
			if (tempTime != -1) {
				number = subDuration.substring(0, tempTime);
				currentMills += Integer.parseInt(number) * (Integer) times[i][1];
				subDuration = subDuration.substring(number.length() + 1, subDuration.length());
			}
		}
		return currentMills;
	}

	public static DateTime getDateTime(String pattern, String date) {
		// Falls back to the current time when the string is empty or cannot be parsed; the parse
		// error is only logged.
		Date myDate = new Date();

		if (!date.isEmpty()) {
			DateFormat sdf = new SimpleDateFormat(pattern, Locale.ENGLISH);
			try {
				myDate = sdf.parse(date);
			} catch (ParseException e) {
				Log.e("Util date exception", "Error parse date " + e.getMessage());
			}
		}

		return new DateTime(myDate);
	}

	public static String getFormattedDate(String pattern, long currentTimeMills) {
		//Format date
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
		return format.format(currentTimeMills);
	}

	public static String getDateName(Context context, DateTime dateTime) {
		String dateName = "";

		if (dateTime != null) { 
			final long currentTime = System.currentTimeMillis();

			// Times from today show as a relative span such as "5 minutes ago"; older times get a
			// relative day plus the time, with the month abbreviated.
			if (android.text.format.DateUtils.isToday(dateTime.getValue())) {
				CharSequence relativeDate = android.text.format.DateUtils.getRelativeTimeSpanString(dateTime.getValue(), currentTime,
						android.text.format.DateUtils.SECOND_IN_MILLIS);
				dateName = relativeDate.toString();
			} else {
				CharSequence relativeDate = android.text.format.DateUtils.getRelativeDateTimeString(context,
						dateTime.getValue(),
						android.text.format.DateUtils.SECOND_IN_MILLIS,
						android.text.format.DateUtils.DAY_IN_MILLIS,
						android.text.format.DateUtils.FORMAT_ABBREV_MONTH);
				dateName = relativeDate.toString();
			}
		}

		return dateName;
	}

	public static String getTime(long duration) {
		// 3:45
		long second = duration % 60;
		long minute = (duration / 60) % 60;
		long hour = duration / 3600;

		return hour > 0 ? String.format(Locale.getDefault(), "%d:%02d:%02d", hour, minute, second) :
				String.format(Locale.getDefault(), "%d:%02d", minute, second);
	}
}
