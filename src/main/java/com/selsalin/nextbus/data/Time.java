package com.selsalin.nextbus.data;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A time of day, or a span, in seconds.
 */
public class Time implements Comparable<Time> {

	private final int seconds;

	public Time(int seconds) {
		this.seconds = seconds;
	}

	/**
	 * The time of day of the date, in the default time zone.
	 */
	public Time(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		seconds = c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
	}

	public int getSeconds() {
		return seconds;
	}

	public int getMin() {
		return seconds / 60;
	}

	public String toString() {
		return String.format(Locale.ROOT, "%d:%02d", seconds / 3600, seconds / 60 % 60);
	}

	/**
	 * Formats this time of day on today's date.
	 */
	public String toString(DateFormat format) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, seconds);
		c.set(Calendar.MILLISECOND, 0);
		return format.format(c.getTime());
	}

	public int compareTo(Time other) {
		return Integer.compare(seconds, other.seconds);
	}

	public boolean equals(Object other) {
		return (other instanceof Time) && seconds == ((Time) other).seconds;
	}

	public int hashCode() {
		return seconds;
	}
}
