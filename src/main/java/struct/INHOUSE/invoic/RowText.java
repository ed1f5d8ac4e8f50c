package struct.INHOUSE.invoic;

import java.util.List;

import struct.INHOUSE.Row;

/** Text record (TXT) of an INHOUSE invoice. */
public class RowText extends Row<RowText.Items> {

    public enum Items { ITEM1, ITEM2 }

    private RowText(String line) {
        super(line);
    }

    public static RowText loadFileLines(List<String> lines) {
        return new RowText(findLine(lines, "TXT"));
    }
}
