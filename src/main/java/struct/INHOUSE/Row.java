package struct.INHOUSE;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One record (line) of an INHOUSE file: fields separated by ';', the first names the record,
 * ITEMn is field n after it; dates yyyyMMdd, decimals with '.'.
 */
public abstract class Row<E extends Enum<E>> {

    private final String[] fields;

    private final List<String> errors = new ArrayList<>();

    protected Row(String line) {
        fields = line == null ? new String[0] : line.split(";", -1);
    }

    /** The lines whose first field is the given record name. */
    protected static List<String> findLines(List<String> lines, String name) {
        List<String> found = new ArrayList<>();
        for (String line : lines) {
            if (line.split(";", 2)[0].trim().equals(name)) {
                found.add(line);
            }
        }
        return found;
    }

    /** The first line of the given record name, or null. */
    protected static String findLine(List<String> lines, String name) {
        List<String> found = findLines(lines, name);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The trimmed value of the item, or null when it is missing or empty. */
    public String getItemValueAsString(E item) {
        int n = Integer.parseInt(item.name().substring(4));
        if (n >= fields.length || fields[n].trim().isEmpty()) {
            return null;
        }
        return fields[n].trim();
    }

    public Date getItemValueAsDate(E item) {
        String value = getItemValueAsString(item);
        if (value == null) {
            return null;
        }
        try {
            LocalDate date = LocalDate.parse(value, DateTimeFormatter.BASIC_ISO_DATE);
            return Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
        } catch (DateTimeParseException e) {
            addError(item, value, "dátum v tvare RRRRMMDD");
            return null;
        }
    }

    public BigDecimal getItemValueAsDecimal(E item) {
        String value = getItemValueAsString(item);
        if (value == null) {
            return null;
        }
        try {
            return new BigDecimal(value);
        } catch (NumberFormatException e) {
            addError(item, value, "číslo");
            return null;
        }
    }

    public BigInteger getItemValueAsInteger(E item) {
        String value = getItemValueAsString(item);
        if (value == null) {
            return null;
        }
        try {
            return new BigInteger(value);
        } catch (NumberFormatException e) {
            addError(item, value, "celé číslo");
            return null;
        }
    }

    /** Texts of the values that could not be read so far. */
    public List<String> getErrors() {
        return errors;
    }

    private void addError(E item, String value, String expected) {
        errors.add("Záznam " + fields[0].trim() + ", položka " + item + ": hodnota '" + value + "' nie je "
                + expected + ".");
    }
}
