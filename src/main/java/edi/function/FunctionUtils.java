package edi.function;

import edi.buffer.Ediposkytovatel;
import edi.buffer.Fav;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.datatype.XMLGregorianCalendar;

import tangram.library.TngUtilities;

/** Helpers shared by the functions. */
public class FunctionUtils {
    private static final int NAME_LENGTH = 35;

    /** Splits a name into two parts of at most 35 characters; a missing part is null. */
    public static String[] getNames(String name) {
        String first = getName(name);
        String rest = first == null || name.trim().length() <= first.length() ? null : name.trim().substring(first.length());
        return new String[] { first, getName(rest) };
    }

    public static String getName(String name) {
        return getName(name, NAME_LENGTH);
    }

    /** The trimmed name cut to maxLen characters; null when empty. */
    public static String getName(String name, int maxLen) {
        return TngUtilities.isEmpty(name) ? null : TngUtilities.strLeft(name.trim(), maxLen);
    }

    public static String getDfFaktc(Fav fav) {
        return (fav.df == null ? "" : fav.df) + (fav.faktc == null ? "" : fav.faktc.toPlainString());
    }

    public static BigDecimal round(BigDecimal value) {
        return round(value, 2);
    }

    public static BigDecimal round(BigDecimal value, int scale) {
        return value == null ? null : value.setScale(scale, RoundingMode.HALF_UP);
    }

    /** File prefix + docId + ".xml" in folder adr, in its sub-folder firmName when exportType is "1". */
    public static File createOutputFile(Ediposkytovatel provider, FunctionPoskytovatel data, String exportType, String firmName, String docId) {
        File dir = "1".equals(exportType) ? new File(data.adr, firmName) : new File(data.adr);
        dir.mkdirs();
        return new File(dir, (data.prefix == null ? "" : data.prefix) + docId + ".xml");
    }

    public static Date calendarDateOrActual(XMLGregorianCalendar cal) {
        return cal == null ? new Date() : cal.toGregorianCalendar().getTime();
    }

    public static Date calendarDateOrNull(XMLGregorianCalendar cal) {
        return cal == null ? null : cal.toGregorianCalendar().getTime();
    }

    /** Of a comma-separated list the Slovak VAT number, otherwise the value itself. */
    public static String getIcDph(String icdph) {
        if (icdph != null) {
            for (String s : icdph.split(",")) {
                if (s.trim().startsWith("SK")) {
                    return s.trim();
                }
            }
        }
        return icdph;
    }

    /** Null when a message layout is given, otherwise the error text. */
    public static String checkMsgType(String format) {
        return TngUtilities.isEmpty(format) ? "Nie je zadaný formát správy" : null;
    }

    /** Default xp of a received invoice: none. */
    public static String getDefaultXpValue() {
        return null;
    }

    public static List<String> getInputStreamAsList(StringReader reader) {
        return new BufferedReader(reader).lines().collect(Collectors.toList());
    }
}
