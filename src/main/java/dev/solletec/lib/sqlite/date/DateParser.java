package dev.solletec.lib.sqlite.date;

import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This follows the java.text.Format contract. The ParsePosition overloads report failure by
 * returning null and setting the position's error index instead of throwing. The single-argument
 * overloads throw ParseException. The pattern, time zone and locale are fixed properties of each
 * parser.
 */
public interface DateParser {

    /**
     * Parse a String to produce a <code>Date</code>.
     *
     * @param source the <code>String</code> to parse
     * @return the parsed <code>Date</code>
     * @throws ParseException if the <code>String</code> cannot be parsed
     */
    Date parse(String source) throws ParseException;

    /**
     * Parse a String to produce a <code>Date</code>.
     *
     * @param source the <code>String</code> to parse
     * @param pos    the parsing position
     * @return the parsed <code>Date</code>
     */
    Date parse(String source, ParsePosition pos);

    /**
     * Returns the pattern used by this parser.
     *
     * @return the pattern used by this parser
     */
    String getPattern();

    /**
     * Returns the {@link TimeZone} used by this parser.
     *
     * @return the TimeZone used by this parser
     */
    TimeZone getTimeZone();

    /**
     * Returns the {@link Locale} used by this parser.
     *
     * @return the Locale used by this parser
     */
    Locale getLocale();

    /**
     * As per <code>java.text.Format#parseObject(String)</code>.
     *
     * @param source The string to parse
     * @return The parsed object
     * @throws ParseException if parsing failed
     */
    Object parseObject(String source) throws ParseException;

    /**
     * As per <code>java.text.Format#parseObject(String,
     * ParsePosition)</code>.
     *
     * @param source The string to parse
     * @param pos    A ParsePosition to use
     * @return The parsed object
     */
    Object parseObject(String source, ParsePosition pos);
}
