/*
 * Gives the device's current time, optionally shifted, as strings in several fixed patterns,
 * converts timestamps between patterns, and checks whether a date string falls in a window around
 * the device clock. Every method builds its own SimpleDateFormat and Calendar in the default time
 * zone and locale, so no state is shared and the methods can be called in any order. Parsing uses
 * a ParsePosition, which returns null on unreadable input instead of throwing. isPushTimeCorrect
 * and isInnMonth catch the resulting NullPointerException and return false; the other parsing
 * methods let it propagate.
 */
package com.dorvatia.salespeed0.utils;

import android.text.TextUtils;
import android.util.Log;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
	/**
	 * Moves the clock by the given seconds, which may be negative, and formats the result as
	 * yyyyMMddHHmmss.
	 */
	public static String getTime(int seconds) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.SECOND, seconds);
		Date today = cal.getTime();
		return new SimpleDateFormat("yyyyMMddHHmmss").format(today);
	}

	public static String getNowTime() {
		Date today =  Calendar.getInstance().getTime();
		return new SimpleDateFormat("yyyyMMddHHmmss").format(today);
	}
	/**
	 * An invalid pattern makes the SimpleDateFormat constructor throw IllegalArgumentException.
	 */
	public static String getNowTime(String pattern) {
		Date today =  Calendar.getInstance().getTime();
		return new SimpleDateFormat(pattern).format(today);
	}

	public static String getNowTimeAddMinute(int minutes) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MINUTE, minutes);
		Date today = cal.getTime();
		return new SimpleDateFormat("yyyyMMddHHmmss").format(today);
	}

	/**
	 * 日期是否在近7天
	 * @param date
	 * @return
	 */
	public static boolean isIn7day(String date) {
		Date qdate = new SimpleDateFormat("yyyyMMdd").parse(date, new ParsePosition(0));
		Calendar cal = Calendar.getInstance();
		// The lower bound, midnight seven days back, is exclusive; today's midnight is inclusive.
		// Only hour, minute and second are cleared, so milliseconds keep the current value and
		// each bound compares the same whatever they are.
		cal.add(Calendar.DATE, -7);//7天前
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		Date sdate = cal.getTime();

		Calendar cal_ = Calendar.getInstance();
		cal_.set(Calendar.HOUR_OF_DAY, 0);
		cal_.set(Calendar.MINUTE, 0);
		cal_.set(Calendar.SECOND, 0);
		Date edate = cal_.getTime();
		return qdate.after(sdate) && !qdate.after(edate);
	}
	/**
	 * 日期是否在近1月
	 * @param date
	 * @return
	 */
	public static boolean isInaMonth(String date) {
		Date qdate = new SimpleDateFormat("yyyyMMdd").parse(date, new ParsePosition(0));
		Calendar cal = Calendar.getInstance();
		// Window runs from midnight one month back, exclusive, to today's midnight, inclusive.
		// Calendar clamps at month end, so on a 31st the lower bound in a 30-day month is the
		// 30th. The zero-day add below changes nothing.
		cal.add(Calendar.MONTH, -1);
		cal.add(Calendar.DATE, 0);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		Date sdate = cal.getTime();

		Calendar cal_ = Calendar.getInstance();
		cal_.set(Calendar.HOUR_OF_DAY, 0);
		cal_.set(Calendar.MINUTE, 0);
		cal_.set(Calendar.SECOND, 0);
		Date edate = cal_.getTime();
		return qdate.after(sdate) && !qdate.after(edate);
	}
	public static String get00Time(String date) {
		// A yyyyMMdd parse already lands on midnight, so for valid input the result is the same
		// date followed by 000000.
		Date qdate = new SimpleDateFormat("yyyyMMdd").parse(date, new ParsePosition(0));
		Calendar cal_ = Calendar.getInstance();
		cal_.setTime(qdate);
		cal_.set(Calendar.HOUR_OF_DAY, 0);
		cal_.set(Calendar.MINUTE, 0);
		cal_.set(Calendar.SECOND, 0);
		Date day = cal_.getTime();
		return new SimpleDateFormat("yyyyMMddHHmmss").format(day);
	}
	public static String get01Time(String date) {
		// Same date with the time set to 23:59:59, giving the last second of that day.
		Date qdate = new SimpleDateFormat("yyyyMMdd").parse(date, new ParsePosition(0));
		Calendar cal = Calendar.getInstance();
		cal.setTime(qdate);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		Date edate = cal.getTime();
		return new SimpleDateFormat("yyyyMMddHHmmss").format(edate);
	}

	public static String getNowTime12() {
		Date today =  Calendar.getInstance().getTime();
		// Two-digit year, so the result is twelve characters long.
		return new SimpleDateFormat("yyMMddHHmmss").format(today);
	}
	public static String getNowDate() {
		Date today =  Calendar.getInstance().getTime();
		return new SimpleDateFormat("yyyyMMdd").format(today);
	}
	public static String getDate(int day) {
		Calendar cal = Calendar.getInstance();
		// A negative day count gives a past date.
		cal.add(Calendar.DATE,day);
		Date today =  cal.getTime();
		return new SimpleDateFormat("yyyyMMdd").format(today);
	}
	// 上月这一天
	public static String getLastMonthDay() {
		Calendar cal = Calendar.getInstance();
		// Calendar clamps the day when the previous month is shorter; on the 31st of March the
		// result is the last day of February.
		cal.add(Calendar.MONTH, -1);
		Date today = cal.getTime();
		return new SimpleDateFormat("yyyyMMdd").format(today);
	}
	public static String formatDate(String date) {
		Date today =  new SimpleDateFormat("yyyyMMdd").parse(date, new ParsePosition(0));
		return new SimpleDateFormat("yyyy-MM-dd").format(today);
	}
	/**
	 * 获得当前日期的格式化串
	 *
	 * @return
	 */
	public static String getNowDate_() {
		Date today =  Calendar.getInstance().getTime();
		return new SimpleDateFormat("yyyy-MM-dd").format(today);
	}
	public static String getNowDate_2() {
		Date today =  Calendar.getInstance().getTime();
		return new SimpleDateFormat("yyyy-MM-dd").format(today);
	}
	public static Calendar getDateFromString(String str) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		ParsePosition pp = new ParsePosition(0);
		// The parser is lenient by default, so an out-of-range day such as 30 in February rolls
		// over into March instead of failing.
		Calendar cal = Calendar.getInstance();
		cal.setTime(format.parse(str, pp));
		return cal;
	}
	public static Calendar getDateFromString2(String str) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		ParsePosition pp = new ParsePosition(0);
		Calendar cal = Calendar.getInstance();
		cal.setTime(format.parse(str, pp));
		return cal;
	}

	/**
	 * 时间是否为系统时间前后6小时
	 * @param date
	 * @return
	 */
	public static boolean isTimeCorrect(String date) {
		Date qdate = new SimpleDateFormat("yyyyMMddHHmmss").parse(date, new ParsePosition(0));
		Calendar cal = Calendar.getInstance();
		// Accepts the time only if it lies within six hours either side of now, both ends
		// included. Example: at 12:00 now, 17:59 and 06:00 pass, 18:01 and 05:59 fail.
		cal.add(Calendar.HOUR, 6);
		Log.i("time--->", cal.getTime().toGMTString());
		if(cal.getTime().before(qdate)){//系统时间后6小时在交易时间之前，返回false
			return false;
		}
		// Going back twelve hours from now plus six gives the lower bound, now minus six.
		cal.add(Calendar.HOUR, -12);
		Log.i("time--->", cal.getTime().toGMTString());
		return !cal.getTime().after(qdate);
	}

	/**
	 * 推送时间是否在交易时间前12小时至后6小时内
	 * @param date
	 * @param standard
	 * @return
	 */
	public static boolean isPushTimeCorrect(String date, String standard) {
		// The push time standard must lie from twelve hours before to six hours after the
		// transaction time date. Example: for a transaction at 12:00, a push at 00:00 or 18:00
		// passes, one at 18:01 fails. The two strings use different patterns.
		if(TextUtils.isEmpty(date) || TextUtils.isEmpty(standard)){
			return false;
		}
		Date qdate = null;
		try {
			// If either parse fails, the null reaches setTime or before and throws
			// NullPointerException, which the catch turns into false.
			qdate = new SimpleDateFormat("yyyyMMddHHmmss").parse(date, new ParsePosition(0));
			Date sdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(standard, new ParsePosition(0));
			Calendar cal = Calendar.getInstance();
			cal.setTime(qdate);
			cal.add(Calendar.HOUR, 6);
			System.out.println("time--->" + cal.getTime().toGMTString());
			if(cal.getTime().before(sdate)){//交易时间后6小时在推送时间之前，返回false
				return false;
			}
			// Minus eighteen from transaction plus six is transaction minus twelve, the lower
			// bound.
			cal.add(Calendar.HOUR, -18);
			System.out.println("time--->" + cal.getTime().toGMTString());
			return !cal.getTime().after(sdate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 格式化时间
	 *
	 * @param date yyyy-MM-dd HH:mm:ss
	 * @return yyyyMMddHHmmss
	 */
	public static String formatTime(String date) {
		// Inverse of formatTime4.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date_ = sdf.parse(date, new ParsePosition(0));
		sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		return sdf.format(date_);
	}

	/**
	 * 格式化时间 yyyyMMddHHmmss 转 hh:mm aa(05:30 PM)
	 *
	 * @param date
	 * @return
	 */
	public static String formatTime2(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date_ = sdf.parse(date, new ParsePosition(0));
		// hh is the 12-hour clock and aa the AM/PM marker of the default locale, so the marker
		// text depends on the device language.
		sdf = new SimpleDateFormat("hh:mm aa");
		return sdf.format(date_);
	}

	/**
	 * 格式化时间 yyyy-MM-dd HH:mm:ss 转 hh:mm aa(05:30 PM)
	 *
	 * @param date
	 * @return
	 */
	public static String formatTime3(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date_ = sdf.parse(date, new ParsePosition(0));
		sdf = new SimpleDateFormat("hh:mm aa");
		return sdf.format(date_);
	}

	public static String formatTime4(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date_ = sdf.parse(date, new ParsePosition(0));
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date_);
	}
	/**
	 * 格式化时间 yyyyMMddHHmmss 转 "MM/dd/yyyy"
	 *
	 * @param date
	 * @return
	 */
	public static String formatTime5(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date_ = sdf.parse(date, new ParsePosition(0));
		sdf = new SimpleDateFormat("MM/dd/yyyy");
		return sdf.format(date_);
	}

	/**
	 * 日期是否在近N月（含今天）
	 * @param date
	 * @param month
	 * @return
	 */
	public static boolean isInnMonth(String date, int month) {
		try {
			// Lower bound is midnight the given number of months back, exclusive; the upper bound
			// is tomorrow's midnight, so today counts.
			Date qdate = new SimpleDateFormat("yyyyMMdd").parse(date, new ParsePosition(0));
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.MONTH, -month);
			cal.add(Calendar.DATE, 0);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			Date sdate = cal.getTime();

			Calendar cal_ = Calendar.getInstance();
			cal_.add(Calendar.DATE, 1);
			cal_.set(Calendar.HOUR_OF_DAY, 0);
			cal_.set(Calendar.MINUTE, 0);
			cal_.set(Calendar.SECOND, 0);
			Date edate = cal_.getTime();
			// A null parse result throws here and ends in the catch, returning false.
			return qdate.after(sdate) && qdate.before(edate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
