/*
 * Formats a date relative to today with Chinese labels, choosing the pattern by comparing calendar
 * fields in the device's default time zone.
 */
package cn.evberel.teacher.chat.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/**
	 * A friendly time label: "今天 13:05", "昨天 13:05", "3月8日 13:05", or with the year before this
	 * year, "2015年3月8日 13:05".
	 */
	public static String getTimestampString(Date date) {
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar today = Calendar.getInstance();
		String pattern;
		if (then.get(Calendar.YEAR) != today.get(Calendar.YEAR)) {
			pattern = "yyyy年M月d日 HH:mm";
		} else if (then.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
			pattern = "今天 HH:mm";
		} else if (then.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR) - 1) {
			pattern = "昨天 HH:mm";
		} else {
			pattern = "M月d日 HH:mm";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}
}
