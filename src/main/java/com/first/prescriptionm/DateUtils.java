/*
 * Converts between epoch milliseconds, Date objects and text in a year年month月day日 pattern, and
 * derives ages, one-year-later dates and a check against today. It uses the device's default
 * Calendar and time zone. parseToMillis builds on parseDate, and isNotBeforeToday formats today
 * and then parses it back. Each call creates its own SimpleDateFormat, so no formatter is shared
 * between calls.
 */
package com.first.prescriptionm;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	public static String formatDate(Long millis) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		return sdf.format(new Date(millis));
	}

	public static long toMillis(Date date) {
		return date.getTime();
	}

	/**
	 * Returns whole years since the birth instant, or 0 for null or a birth date in the future.
	 * Example: born in month 6 on day 15, and today is month 6, day 10, thirty years later.
	 * monthDiff is 0 and dayDiff is -5, so the age drops from 30 to 29.
	 */
	public static int calculateAge(Long dateOfBirth) {
		int age = 0;
		if (dateOfBirth != null) {
			Date dob = new Date(dateOfBirth);
			Calendar currentDate = Calendar.getInstance();
			int currentYear = currentDate.get(Calendar.YEAR);
			int currentMonth = currentDate.get(Calendar.MONTH) + 1;
			int currentDay = currentDate.get(Calendar.DAY_OF_MONTH);
			// Reuses the same Calendar for the birth date, so the current year, month and day must
			// be read before this call.
			currentDate.setTime(dob);
			int dobYear = currentDate.get(Calendar.YEAR);
			int dobMonth = currentDate.get(Calendar.MONTH) + 1;
			int dobDay = currentDate.get(Calendar.DAY_OF_MONTH);
			age = currentYear - dobYear;
			int monthDiff = currentMonth - dobMonth;
			int dayDiff = currentDay - dobDay;
			// Birthday not yet reached this year
			if (monthDiff < 0) {
				--age;
			} else if (monthDiff == 0) {
				if (dayDiff < 0) {
					--age;
				}
			}
			if (age < 0) {
				age = 0;
			}
		}
		return age;
	}

	public static String formatToday(String dateFormat) {
		Calendar currentDate = Calendar.getInstance();
		DateFormat formatter = new SimpleDateFormat(dateFormat);
		return formatter.format(currentDate.getTime());
	}

	/**
	 * Steps back one day and then forward one year, which gives the day before the same date next
	 * year.
	 */
	public static String formatExpiryDate(String dateFormat) {
		Calendar currentDate = Calendar.getInstance();
		currentDate.add(Calendar.DATE, -1);
		currentDate.add(Calendar.YEAR, 1);
		DateFormat formatter = new SimpleDateFormat(dateFormat);
		return formatter.format(currentDate.getTime());
	}

	public static String formatOneYearAfter(Date date, String dateFormat) {
		Calendar currentDate = Calendar.getInstance();
		currentDate.setTime(date);
		currentDate.add(Calendar.YEAR, 1);
		DateFormat formatter = new SimpleDateFormat(dateFormat);
		return formatter.format(currentDate.getTime());
	}

	/**
	 * Formats today and parses it back to drop the time of day, so any instant from today's
	 * midnight onward counts as not before today.
	 */
	public static boolean isNotBeforeToday(Long date) {
		Long currentDate = Long.valueOf(-1);
		String dateString = formatToday("yyyy年MM月dd日");
		try {
			currentDate = DateUtils.parseToMillis(dateString, "yyyy年MM月dd日");
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return date >= currentDate;
	}

	public static Date parseDate(String date, String dateFormat) throws ParseException {
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
		return formatter.parse(date);
	}

	public static long parseToMillis(String date, String dateFormat) throws ParseException {
		Date dateObj = parseDate(date, dateFormat);
		return dateObj == null ? 0 : DateUtils.toMillis(dateObj);
	}
}
