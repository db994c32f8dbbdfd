/*
 * Parses the colon-separated date and time strings used here and formats them in the device's
 * style. It also maps weekdays between Calendar constants, 0-based indexes and the calendar grid's
 * header views. Grid columns run Monday first: getWeekNum takes 1-based columns and
 * getWeekNameViewRes takes 0-based ones.
 */
package jp.co.solnevan.mtl.cameranalbum.android.util;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.co.solnevan.mtl.cameranalbum.android.R;

/**
 * 日付・曜日の表示用ユーティリティ
 */
public class DateUtil {

	/** カレンダーの曜日欄（左から月曜始まり）のビューID */
	private static final int[] WEEK_NAME_VIEW_RES = {
		R.id.album_folder_calendar_week_name1_textview,
		R.id.album_folder_calendar_week_name2_textview,
		R.id.album_folder_calendar_week_name3_textview,
		R.id.album_folder_calendar_week_name4_textview,
		R.id.album_folder_calendar_week_name5_textview,
		R.id.album_folder_calendar_week_name6_textview,
		R.id.album_folder_calendar_week_name7_textview
	};

	protected DateUtil() {
	}

	/**
	 * 文字列を日付に変換する
	 * @param str 日付文字列
	 * @param format 書式
	 * @return 日付（変換できない場合はnull）
	 */
	public static Date toDate(String str, String format) {
		try {
			// Locale.US keeps parsing independent of the device language; the default time zone
			// applies.
			return new SimpleDateFormat(format, Locale.US).parse(str);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 年月日を端末の書式で返す
	 */
	public static String getYearDate(Context context, Date date) {
		return DateFormat.getMediumDateFormat(context).format(date);
	}

	/**
	 * 時刻を端末の書式（12/24時間）で返す
	 */
	public static String getTime(Context context, Date date) {
		return DateFormat.getTimeFormat(context).format(date);
	}

	/**
	 * 日付"yyyy:MM:dd"と時刻"HH:mm:ss"を端末の書式で返す
	 */
	public static String getYearDateTime(Context context, String date, String time) {
		// A parse failure in either part yields an empty string rather than an exception.
		Date d = toDate(date + " " + time, "yyyy:MM:dd HH:mm:ss");
		if (d == null) {
			return "";
		}
		return getYearDate(context, d) + " " + getTime(context, d);
	}

	/**
	 * 日付"yyyy:MM:dd"と時刻"HH:mm:ss"から現在までの経過を「○分前」の形で返す
	 */
	public static String getTimeBefore(Context context, String date, String time) {
		Date d = toDate(date + " " + time, "yyyy:MM:dd HH:mm:ss");
		if (d == null) {
			return "";
		}
		// The relative text is counted in whole minutes at the finest, such as "5 minutes ago", in
		// the device language.
		return DateUtils.getRelativeTimeSpanString(d.getTime(), System.currentTimeMillis(),
				DateUtils.MINUTE_IN_MILLIS).toString();
	}

	/**
	 * 日付"yyyy:MM:dd"の曜日を返す
	 * @return 0:日曜 〜 6:土曜（スキンの曜日別背景の番号）
	 */
	public static int getDayOfWeek(Context context, String ymd) {
		Calendar cal = Calendar.getInstance();
		Date d = toDate(ymd, "yyyy:MM:dd");
		if (d != null) {
			// Unparseable input leaves the calendar at the current moment, so today's weekday is
			// returned.
			cal.setTime(d);
		}
		// DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so subtracting 1 gives 0..6.
		return cal.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/**
	 * 月初の曜日を返す
	 * @param month 月（1〜12）
	 * @return 0:日曜 〜 6:土曜
	 */
	public static int getFirstDayWeek(int year, int month) {
		Calendar cal = Calendar.getInstance();
		// clear() zeroes the time fields so that only year, month and day count; months are
		// 0-based in Calendar, hence month - 1.
		cal.clear();
		cal.set(year, month - 1, 1);
		return cal.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/**
	 * 月の日数を返す
	 * @param month 月（1〜12）
	 */
	public static int getDaysOfYearMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month - 1, 1);
		// February gives 28 or 29 depending on the year.
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * カレンダーの列（1〜7、月曜始まり）の曜日を返す
	 * @return Calendar.SUNDAY 〜 Calendar.SATURDAY
	 */
	public static int getWeekNum(int col) {
		// Column 1 gives 2 (MONDAY), column 6 gives 7 (SATURDAY), and column 7 gives 0 + 1 = 1
		// (SUNDAY).
		return col % 7 + 1;
	}

	/**
	 * 曜日の短い名前を返す
	 * @param week Calendar.SUNDAY 〜 Calendar.SATURDAY
	 */
	public static String getWeekNameStr(int week) {
		// The array is indexed by Calendar constants and index 0 is not a weekday, so week must be
		// 1..7; names follow the default locale.
		return DateFormatSymbols.getInstance().getShortWeekdays()[week];
	}

	/**
	 * カレンダーの列（0〜6）の曜日欄のビューIDを返す
	 */
	public static int getWeekNameViewRes(int col) {
		return WEEK_NAME_VIEW_RES[col];
	}
}
