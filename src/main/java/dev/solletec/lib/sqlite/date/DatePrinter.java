package dev.solletec.lib.sqlite.date;

import java.text.FieldPosition;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Each formatting overload turns a millisecond value, a Date, or a Calendar into text using the
 * parser's fixed pattern, time zone and locale. The StringBuffer overloads append to the given
 * buffer and return that same buffer, so calls can be chained. The Object overload mirrors
 * java.text.Format#format, taking a FieldPosition as that contract does.
 */
public interface DatePrinter {

    /**
     * Formats a millisecond {@code long} value.
     *
     * @param millis the millisecond value to format
     * @return the formatted string
     */
    String format(long millis);

    /**
     * Formats a {@code Date} object.
     *
     * @param date the date to format
     * @return the formatted string
     */
    String format(Date date);

    /**
     * Formats a {@code Calendar} object.
     *
     * @param calendar the calendar to format
     * @return the formatted string
     */
    String format(Calendar calendar);

    /**
     * Formats a millisecond {@code long} value into the
     * supplied {@code StringBuffer}.
     *
     * @param millis the millisecond value to format
     * @param buf    the buffer to format into
     * @return the specified string buffer
     */
    StringBuffer format(long millis, StringBuffer buf);

    /**
     * Formats a {@code Date} object into the
     * supplied {@code StringBuffer}.
     *
     * @param date the date to format
     * @param buf  the buffer to format into
     * @return the specified string buffer
     */
    StringBuffer format(Date date, StringBuffer buf);

    /**
     * Formats a {@code Calendar} object into the
     * supplied {@code StringBuffer}.
     *
     * @param calendar the calendar to format
     * @param buf      the buffer to format into
     * @return the specified string buffer
     */
    StringBuffer format(Calendar calendar, StringBuffer buf);

    /**
     * Returns the pattern used by this formatter.
     *
     * @return the pattern
     */
    String getPattern();

    /**
     * Returns the time zone used by this formatter.
     *
     * @return the time zone
     */
    TimeZone getTimeZone();

    /**
     * Returns the locale used by this formatter.
     *
     * @return the locale
     */
    Locale getLocale();

    /**
     * Formats an Object into the supplied {@code StringBuffer}.
     *
     * @param obj        the object to format
     * @param toAppendTo the buffer to append to
     * @param pos        the field position
     * @return the buffer passed in
     */
    StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos);

}
