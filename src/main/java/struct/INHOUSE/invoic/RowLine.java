package struct.INHOUSE.invoic;

import java.util.ArrayList;
import java.util.List;

import struct.INHOUSE.Row;

/** Line record (LIN) of an INHOUSE invoice, one per invoice line. */
public class RowLine extends Row<RowLine.Items> {

    public enum Items {
        ITEM2, ITEM3, ITEM4, ITEM5, ITEM6, ITEM7, ITEM8, ITEM9, ITEM10, ITEM11, ITEM12, ITEM13, ITEM19, ITEM25,
        ITEM26, ITEM34
    }

    private RowLine(String line) {
        super(line);
    }

    public static List<RowLine> loadFileLines(List<String> lines) {
        List<RowLine> rows = new ArrayList<>();
        for (String line : findLines(lines, "LIN")) {
            rows.add(new RowLine(line));
        }
        return rows;
    }
}
