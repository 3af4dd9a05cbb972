package cn.com.solbevel.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateUtils {
	
	/** <p>
	 * Computes the difference, in days, between the current system time and
	 * the given date.
	 * </p><p>
	 * Leap year rules are applied according to the Gregorian calendar.  Time
	 * zones are ignored.
	 * </p>
	 */
	public static int daysBetweenNow(Date date) {
		return daysBetween(new Date(), date);
	}
	
	public static int daysBetween(Date date1, Date date2) {
		return daysBetween(toCalendar(date1), toCalendar(date2));
	}
	
	/** <p>
	 * Computes the difference, in days, between two calendar dates.
	 * </p><p>
	 * Leap year rules are applied according to the Gregorian calendar.  Time
	 * zones are ignored.
	 * </p>
	 * @param date1 must be before or equal to <code>date2</code>.
	 * @param date2 must be after or equal to <code>date1</code>.
	 * @return the number of days between the given dates (rounded down)
	 */
	public static int daysBetween(Calendar date1, Calendar date2) {
		// Returns 0 for equal dates and for date1 after date2, rather than a negative count.
		if (!date1.before(date2)) {
			return 0;
		}
		return computeDayDiff(date1, date2);
	}

	/**
	 * Order-independent: the dates are swapped so the result is never negative. Only calendar days
	 * count, so the time of day has no effect.
	 */
	public static int computeDayDiff(Calendar date1, Calendar date2) {
		if (date1.after(date2)) {
			Calendar temp = date1;
			date1 = date2;
			date2 = temp;
		}

		// This may be negative when the years differ, and the loop below corrects it. Example:
		// from the last day of a 365-day year to the first day of the next gives 1 - 365 = -364,
		// and adding 365 gives 1.
		int dayDiff = date2.get(Calendar.DAY_OF_YEAR)
				- date1.get(Calendar.DAY_OF_YEAR);

		int year = date2.get(Calendar.YEAR);
		if (date1.get(Calendar.YEAR) != year) {
			// Cloned so that advancing the year does not change the caller's calendar.
			date1 = (Calendar) date1.clone();
			do {
				// The actual maximum gives 366 for leap years.
				dayDiff += date1.getActualMaximum(Calendar.DAY_OF_YEAR);
				date1.add(Calendar.YEAR, 1);
			} while (date1.get(Calendar.YEAR) != year);
		}

		return dayDiff;
	}
	
	public static GregorianCalendar toCalendar(Date date) {
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		return calendar;
	}
	
	/** Formats the given date in GMT format */
	public static synchronized String formatGmt(Date date) {
		// A new formatter on each call, so no formatter state is shared between calls.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss zZ");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		// A null date yields an empty string, not an exception.
		return date != null ? dateFormat.format(date) : "";
	}

}
