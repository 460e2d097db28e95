package com.rs.dv;

import com.rs.dv.util.Strings;

import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * This adds support for the SQL92 TIMESTAMP data type, which supports picoseconds and timezone
 * data, which is not supported by java.sql.Timestamp
 * </p>
 *
 * <p>
 * The solution is to use java.sql.Timestamp object assuming local timezone, and defer all
 * the responsibility of the picoseconds and the timezone to here.
 * </p>
 *
 * <p>
 * Note, that this doesn't support leap seconds.
 * </p>
 *
 */
public class DvTimestamp extends Timestamp {

	private static final long serialVersionUID = 1L;
	private final long picoseconds;
	private final int tzhour;
	private final int tzmin;
	private static final int NO_TIMEZONE = Integer.MIN_VALUE;

	public DvTimestamp(int year, int month, int date, int hour, int minute, int second,
			long pico, int tzhour, int tzmin) {
		// The deprecated Date constructor takes the year minus 1900 and a 0-based month.
		// Picoseconds divided by 1000 give the nanos field, e.g. 1,500,000,000 ps becomes
		// 1,500,000 ns (1.5 ms).
		super(year, month, date, hour, minute, second, (int) (pico/1000));
		picoseconds = pico;
		this.tzhour = tzhour;
		this.tzmin = tzmin;
	}

	public DvTimestamp(long value) {
		this(value, NO_TIMEZONE, NO_TIMEZONE);
	}

	public DvTimestamp(long time, int tzhour, int tzmin) {
		// One millisecond is 10^9 picoseconds, so a millisecond remainder of 250 gives
		// 250,000,000,000 ps.
		this(time, (long) (1000000000d * (time % 1000)), tzhour, tzmin);
	}

	public DvTimestamp(DvTimestamp other) {
		this(other.getTime(), other.picoseconds, other.tzhour, other.tzmin);
	}

	public DvTimestamp(long time, long picos, int tzhour, int tzmin) {
		super(time);
		this.tzhour = tzhour;
		this.tzmin = tzmin;

		picoseconds = picos;
	}

	public long getPicos() {
		return picoseconds;
	}

	public int getTzHours() {
		return tzhour;
	}

	public int getTzMin() {
		return tzmin;
	}

	/**
	 * When there is either a picoseconds part or a timezone, we need to use the
	 * new SQL92 TIMESTAMP format.
	 *
	 * @return true if more than milliseconds are available on this.
	 */
	public boolean hasNewFormat() {
		return hasTimezone() || hasExtendedPrecision();
	}

	/**
	 * @return true if picoseconds is more than milliseconds
	 */
	public boolean hasExtendedPrecision() {
		// This is true only when there is a part finer than 10^6 ps (one microsecond). For
		// example, 123,456,000,000 ps gives false.
		return (picoseconds % (1E6)) > 0;
	}

	/**
	 * @return true if there is timezone information on this timestamp
	 */
	public boolean hasTimezone() {
		return tzhour != NO_TIMEZONE;
	}

	private static final Pattern TIMESTAMP_PAT = Pattern.compile(
			"^(\\d{4})-(\\d{1,2})-(\\d{1,2})[\\s-@](\\d{1,2})[\\.:z](\\d{1,2})[\\.:z](\\d{1,2})(?:\\.(\\d*))?(?:(\\s?[+-]\\d{1,2}):(\\d{1,2}))?");

	/**
	 * Construct DvTimestamp from a string formatted as YYYY-MM-DD{-|@|space}HH:MM:SS[.ffffff][{+|-}HH:MM]
	 *
	 * @param input
	 * @return
	 */
	public static DvTimestamp valueOf(String input) {
		DvTimestamp ret = tryValueOf(input);
		if (ret == null) {
			throw new IllegalArgumentException(input);
		}
		return ret;
	}

	/**
	 * The same as valueOf but return null if the string isn't well formed.
	 *
	 * @param input
	 * @return
	 */
	public static DvTimestamp tryValueOf(String input) {
		if (input == null) {
			throw new IllegalArgumentException("null string");
		}
		Matcher mat = TIMESTAMP_PAT.matcher(input);
		// The pattern is anchored at the start, but find() ignores any text after the match.
		if (mat.find()) {
			int year = Integer.parseInt(mat.group(1));
			int month = Integer.parseInt(mat.group(2));
			int day = Integer.parseInt(mat.group(3));
			int hour = Integer.parseInt(mat.group(4));
			int minute = Integer.parseInt(mat.group(5));
			int second = Integer.parseInt(mat.group(6));
			long picosecond = 0;
			if (mat.group(7) != null && !Strings.isEmpty(mat.group(7))) {
				// this string is the number of picoseconds out of 1 second.
				String fractionOf1Sec = mat.group(7);
				// The digits are scaled to twelve places, so "5" becomes 500,000,000,000 ps (0.5
				// s) and "123456" becomes 123,456,000,000 ps.
				picosecond = (long) (Long.valueOf(fractionOf1Sec) * Math.pow(10, 12 - fractionOf1Sec.length()));
			}
			// The hour group keeps its sign and may have a leading space, hence the trim; " -05"
			// gives -5. Minutes are never negative.
			int tzHour = mat.group(8) != null ? Integer.parseInt(mat.group(8).trim()) : Integer.MIN_VALUE;
			int tzMin = mat.group(9) != null ? Integer.parseInt(mat.group(9)) : Integer.MIN_VALUE;
			return new DvTimestamp(year - 1900, month - 1, day, hour, minute, second, picosecond,
					tzHour, tzMin);
		}

		return null;
	}

	/**
	 *
	 * @param cal A calendar to convert to DvTimestamp
	 * @param setTimezone If true, take the timezone information from the calendar. If false, no timezone information is used.
	 * @return
	 */
	public static DvTimestamp valueOf(Calendar cal, boolean setTimezone) {
		// Single-element arrays serve as out-parameters for timezoneToHM. They stay NO_TIMEZONE
		// when setTimezone is false.
		int[] tzh = { NO_TIMEZONE };
		int[] tzm = { NO_TIMEZONE };
		long millis = cal.getTimeInMillis();
		if (setTimezone) {
			timezoneToHM(cal.getTimeZone(), cal.getTimeInMillis(), tzh, tzm);
			// The millis hold the calendar's wall time in the default zone, as valueOf(String) does.
			millis = Timestamp.valueOf(LocalDateTime.ofInstant(cal.toInstant(), cal.getTimeZone().toZoneId())).getTime();
		}
		return new DvTimestamp(millis, tzh[0], tzm[0]);
	}

	/**
	 * Construct DvTimestamp from java.util.Date. If the Date object is a DvTimestamp, it is copied.
	 * If it is a java.sql.Timestamp, picoseconds are taken from its nanos, without timezone.
	 *
	 * @param other java.util.Date to convert.
	 * @return
	 */
	public static DvTimestamp valueOf(Date other) {
		if (other instanceof DvTimestamp) {
			return new DvTimestamp((DvTimestamp) other);
		} else if (other instanceof Timestamp) {
			// Timestamp nanos times 1000 give picoseconds. The millisecond part is already in
			// getTime().
			return new DvTimestamp(other.getTime(), ((Timestamp) other).getNanos() * 1000L, NO_TIMEZONE, NO_TIMEZONE);
		} else {
			return new DvTimestamp(other.getTime());
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Without picos or a timezone, this hashes like a plain Timestamp, matching equals, which
		// then accepts a plain Timestamp.
		if (!hasNewFormat()) {
			return result;
		}
		result = prime * result + (int) (picoseconds ^ (picoseconds >>> 32));
		result = prime * result + tzhour;
		result = prime * result + tzmin;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof DvTimestamp)) {
			// if not a DvTimestamp, and equal already, return true iff the other can represent the same value
			if (!hasNewFormat()) { // we only represent 0 here
				return true;
			} else {
				return false;
			}
		}
		DvTimestamp other = (DvTimestamp) obj;
		if (picoseconds != other.picoseconds)
			return false;
		if (tzhour != other.tzhour)
			return false;
		if (tzmin != other.tzmin)
			return false;
		return true;
	}

	public String toTargetString(int precision) {
		String ret = super.toString();
		// sample result from super: 2020-05-01 10:25:01.0

		// there is no standard for SQL92 timestamp strings
		ret = ret.replace(':', '.').replace(' ', '-');

		assert (ret.length() > ("yyyy-mm-dd-hh.mm.ss").length());
		assert (ret.lastIndexOf('.', ("yyyy-mm-dd-hh.mm.ss").length()) == 19);
		ret = ret.substring(0, 19
				);
		// The full fraction of a second is written as twelve digits. precision must be 0 to 12;
		// precision 6 with 123456789000 ps appends ".123456".
		String picoStr = String.format(".%012d", picoseconds);
		ret += picoStr.substring(0, precision + 1);
		if (hasTimezone()) {
			ret += getTimeZoneString();
		}
		return ret;
	}

	public String getTimeZoneString() {
		if (!hasTimezone()) {
			return "";
		}
		String ret = "";
		if (tzhour >= 0) {
			ret += "+";
		} else {
			ret += "-";
		}
		ret += String.format("%02d:%02d", Math.abs(tzhour), tzmin);
		return ret;
	}

	@Override
	public int compareTo(Timestamp ts) {
		if (ts instanceof DvTimestamp) {
			DvTimestamp dvo = (DvTimestamp) ts;
			// A timestamp without a timezone always sorts before one with a timezone, whatever the
			// times.
			if (!hasTimezone() && dvo.hasTimezone()) {
				return -1;
			} else if (hasTimezone() && !dvo.hasTimezone()) {
				return 1;
			}
			if (hasTimezone()) {
				// The other value is moved into this timezone so the millisecond comparison is on
				// equal terms. Picoseconds only break ties.
				dvo = dvo.forTimezone(tzhour, tzmin);
			}
			int sret = super.compareTo(dvo);
			if (sret != 0) {
				return sret;
			}
			if (picoseconds < dvo.picoseconds) {
				return -1;
			} else if (picoseconds > dvo.picoseconds) {
				return 1;
			}
			return 0;
		} else {
			// not a DvTimestamp; the comparison is only by time
			return super.compareTo(ts);
		}
	}

	private static void timezoneToHM(TimeZone tz, long ctime, int[] tzh, int[] tzm) {
		// Integer division truncates toward zero, so an offset of -19,800,000 ms gives hours -5
		// and minutes 30. The sign stays on the hours only.
		int offset = tz.getOffset(ctime);
		tzh[0] = offset / 1000 / 60 / 60;
		tzm[0] = Math.abs(offset) / 1000 / 60 % 60;
	}

	/**
	 * Return a DvTimestamp for the same instant in a different timezone. The milliseconds
	 * are shifted by the offset difference; the picosecond part is kept.
	 *
	 * Can only be used if this timestamp has a timezone.
	 *
	 * @param newtzh
	 * @param newtzmin
	 * @return
	 */
	public DvTimestamp forTimezone(int newtzh, int newtzmin) {
		if (!hasTimezone()) {
			throw new IllegalStateException("this timestamp doesn't have time zone");
		}

		// This returns this object itself, not a copy.
		if (tzhour == newtzh && tzmin == newtzmin) {
			// same timezone
			return this;
		}

		// convert the existing time to GMT, then to the new time offset to set the same value
		long thisUTC = super.getTime() - offsetMinutes(tzhour, tzmin) * 60 * 1000;
		// For example, 10:00 at +02:00 moved to +00:00 gives 08:00. Picoseconds carry over
		// unchanged.
		long newMillis = thisUTC + offsetMinutes(newtzh, newtzmin) * 60 * 1000;
		return new DvTimestamp(newMillis, picoseconds, newtzh, newtzmin);
	}

	// The minutes take the sign of the hours: -03:30 is -210 minutes.
	private static long offsetMinutes(int tzh, int tzm) {
		return tzh * 60L + (tzh < 0 ? -tzm : tzm);
	}

	public DvTimestamp forTimezone(TimeZone tz) {
		int[] tzh = { NO_TIMEZONE };
		int[] tzm = { NO_TIMEZONE };
		timezoneToHM(tz, getTime(), tzh, tzm);
		return forTimezone(tzh[0], tzm[0]);
	}

	public TimeZone getTimezone() {
		if (!hasTimezone()) {
			throw new IllegalStateException("this timestamp doesn't have time zone");
		}
		// This builds an ID such as "GMT+05:30".
		String tzid = "GMT" + getTimeZoneString();
		return TimeZone.getTimeZone(tzid);
	}

	@Override
	public long getTime() {
		return super.getTime();
	}

	/**
	 * Apply the timezone information as needed and return the value as if this was a UTC value
	 */
	public long getUTCTime() {
		if (hasTimezone()) {
			// The millis hold the wall time in the default zone; that wall time is at this offset.
			long wallAsUtc = super.getTime() + TimeZone.getDefault().getOffset(super.getTime());
			return wallAsUtc - offsetMinutes(tzhour, tzmin) * 60 * 1000;
		}
		// no timezone information
		return super.getTime();
	}

	/**
	 * If this timestamp has timezone information, get it in the timezone information in the calendar as well.
	 * @return
	 */
	public Calendar toCalendar() {
		Calendar cal = Calendar.getInstance();
		if (hasTimezone()) {
			// The timezone is set before the millis so the calendar fields reflect that offset.
			cal.setTimeZone(getTimezone());
		}
		cal.setTimeInMillis(getUTCTime());
		return cal;
	}

	public Date toUtilDate() {
		return new Date(getTime());
	}

	public java.sql.Date toDate() {
		return new java.sql.Date(getTime());
	}

	public Time toTime() {
		return new Time(getTime());
	}

	public Timestamp toTimestamp() {
		Timestamp ts = new Timestamp(getTime());
		// Picoseconds finer than a nanosecond and the timezone are dropped.
		ts.setNanos(getNanos());
		return ts;
	}

	/**
	 * @return TIME part of the timestamp [HH:MM:SS] on 1970-01-01, according to the stored Date.
	 *         Picoseconds and timezone are kept.
	 */
	public DvTimestamp withoutDate() {
		// (70, 0, 1) is 1970-01-01 in Date's year-minus-1900, 0-based-month form. The hour fields
		// come from the default-zone getters.
		return new DvTimestamp(70, 0, 1, getHours(), getMinutes(), getSeconds(), picoseconds, tzhour, tzmin);
	}

	/**
	 * @return DATE part of the timestamp, [YYYY-MM-DD] according to the stored Date. Time is set to
	 *         midnight; timezone information is kept.
	 */
	public DvTimestamp withoutTime() {
		// Picoseconds are reset to zero along with the time fields.
		return new DvTimestamp(getYear(), getMonth(), getDate(),
				0, 0, 0, 0, tzhour, tzmin);
	}

	public DvTimestamp withoutTimezone() {
		return new DvTimestamp(getTime(), picoseconds, NO_TIMEZONE, NO_TIMEZONE);
	}
}
