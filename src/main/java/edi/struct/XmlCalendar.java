/*
 * Wraps a JDK XMLGregorianCalendar built from a GregorianCalendar and forwards every abstract
 * method to it; the time zone is dropped at construction so the XML text carries none. Setters and
 * add change the inner calendar, while normalize and clone hand back the inner JDK type rather
 * than this class.
 */
package edi.struct;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;

/** An XML date and time copied from a GregorianCalendar, without a time zone. */
public class XmlCalendar extends XMLGregorianCalendar {
    /**
     * The JDK calendar all calls go to; it is never replaced after construction.
     */
    private final XMLGregorianCalendar cal;

    public XmlCalendar(GregorianCalendar gc) throws DatatypeConfigurationException {
        // Looks the factory up on each construction; a configuration failure reaches the caller as
        // DatatypeConfigurationException.
        cal = DatatypeFactory.newInstance().newXMLGregorianCalendar(gc);
        // Undefined offset: toXMLFormat then writes a time such as 10:15:00 with no +01:00 suffix.
        cal.setTimezone(DatatypeConstants.FIELD_UNDEFINED);
    }

    public void clear() {
        cal.clear();
    }

    public void reset() {
        cal.reset();
    }

    public void setYear(BigInteger year) {
        cal.setYear(year);
    }

    public void setYear(int year) {
        cal.setYear(year);
    }

    public void setMonth(int month) {
        cal.setMonth(month);
    }

    public void setDay(int day) {
        cal.setDay(day);
    }

    public void setTimezone(int offset) {
        // Can set an offset again, which brings the zone back into the XML text.
        cal.setTimezone(offset);
    }

    public void setHour(int hour) {
        cal.setHour(hour);
    }

    public void setMinute(int minute) {
        cal.setMinute(minute);
    }

    public void setSecond(int second) {
        cal.setSecond(second);
    }

    public void setMillisecond(int millisecond) {
        cal.setMillisecond(millisecond);
    }

    public void setFractionalSecond(BigDecimal fractional) {
        cal.setFractionalSecond(fractional);
    }

    public BigInteger getEon() {
        return cal.getEon();
    }

    public int getYear() {
        return cal.getYear();
    }

    public BigInteger getEonAndYear() {
        return cal.getEonAndYear();
    }

    public int getMonth() {
        return cal.getMonth();
    }

    public int getDay() {
        return cal.getDay();
    }

    public int getTimezone() {
        return cal.getTimezone();
    }

    public int getHour() {
        return cal.getHour();
    }

    public int getMinute() {
        return cal.getMinute();
    }

    public int getSecond() {
        return cal.getSecond();
    }

    public BigDecimal getFractionalSecond() {
        return cal.getFractionalSecond();
    }

    /** The JDK's calendar compares only with its own kind, so this one is unwrapped. */
    public int compare(XMLGregorianCalendar other) {
        return cal.compare(other instanceof XmlCalendar ? ((XmlCalendar) other).cal : other);
    }

    public XMLGregorianCalendar normalize() {
        // Returns the JDK type, not an XmlCalendar.
        return cal.normalize();
    }

    public String toXMLFormat() {
        return cal.toXMLFormat();
    }

    public QName getXMLSchemaType() {
        return cal.getXMLSchemaType();
    }

    public boolean isValid() {
        return cal.isValid();
    }

    public void add(Duration duration) {
        // Changes the inner calendar in place.
        cal.add(duration);
    }

    public GregorianCalendar toGregorianCalendar() {
        // With the zone undefined, the JDK fills in the default time zone.
        return cal.toGregorianCalendar();
    }

    public GregorianCalendar toGregorianCalendar(TimeZone timezone, Locale locale, XMLGregorianCalendar defaults) {
        return cal.toGregorianCalendar(timezone, locale, defaults);
    }

    public TimeZone getTimeZone(int defaultZoneoffset) {
        return cal.getTimeZone(defaultZoneoffset);
    }

    public Object clone() {
        // A copy of the inner calendar, so casting the result to XmlCalendar fails.
        return cal.clone();
    }
}
