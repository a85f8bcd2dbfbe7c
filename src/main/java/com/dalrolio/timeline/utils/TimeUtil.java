/*
 * Formats millisecond timestamps for the timeline: relative text for recent times and a yyyy-MM-dd
 * HH:mm date otherwise, with the relative words fetched through LanguageManager keys.
 */
package com.dalrolio.timeline.utils;

import com.dalrolio.chatservice.model.LanguageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
	public static final long SECOND = 1000;
	public static final long MINUTE = 1000 * 60;
	public static final long HOUR = MINUTE * 60;
	public static final long DAY = HOUR * 24;
	public static final long WEEK = DAY * 7;
	public static final long MONTH = DAY * 30;
	public static final long SEASON = DAY * 90;
	public static final long YEAR = DAY * 365;
	/**
	 * These private units drive getTimeFormatText; here month is 31 days and year is 372 days,
	 * unlike the public MONTH (30 days) and YEAR (365 days).
	 */
	private static final long day = 24 * 60 * 60 * 1000L;
	private static final long hour = 60 * 60 * 1000L;
	private static final long minute = 60 * 1000L;
	private static final long month = 31 * 24 * 60 * 60 * 1000L;
	private static final long year = 12 * 31 * 24 * 60 * 60 * 1000L;

	/**
	 * Differences over a day show the absolute date. Over an hour, 2.5 h gives "2" plus the
	 * hour-ago text, and over a minute it counts whole minutes the same way. Anything else,
	 * including exactly 60000 ms or a future time, gets the just-now key.
	 */
	public static String getTimeFormatText(long time) {
		long diff = System.currentTimeMillis() - time;
		long r = 0;
		String text = "";
		if (diff > year) {
			r = diff / year;
			text = getTimeFormatChat(time);
		} else if (diff > month) {
			r = diff / month;
			text = getTimeFormatChat(time);
		} else if (diff > day) {
			r = diff / day;
			text = getTimeFormatChat(time);
		} else if (diff > hour) {
			r = diff / hour;
			text = r + LanguageManager.getLangByKey(TimeLineLanguageKeys.KEYS_HOUR_AGO);
		} else if (diff > minute) {
			r = diff / minute;
			text = r + LanguageManager.getLangByKey(TimeLineLanguageKeys.KEYS_MIN_AGO);
		} else {
			text = LanguageManager.getLangByKey(TimeLineLanguageKeys.KEYS_JUST);
		}
		return text;
	}

	public static String getTimeFormatChat(long timestamp) {
		// Zero or negative timestamps show "--"; all others are formatted with the default locale
		// and time zone.
		if (timestamp <= 0) {
			return "--";
		}
		Date date = new Date();
		date.setTime(timestamp);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		return sdf.format(date);
	}
}
