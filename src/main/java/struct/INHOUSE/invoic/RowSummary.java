package struct.INHOUSE.invoic;

import java.util.List;

import struct.INHOUSE.Row;

/** Summary record (SUM) of an INHOUSE invoice. */
public class RowSummary extends Row<RowSummary.Items> {

    public enum Items {
        ITEM2, ITEM3, ITEM4, ITEM5, ITEM6, ITEM7, ITEM8, ITEM9, ITEM20, ITEM21, ITEM30, ITEM33, ITEM35, ITEM37,
        ITEM38, ITEM39, ITEM44, ITEM46
    }

    private RowSummary(String line) {
        super(line);
    }

    public static RowSummary loadFileLines(List<String> lines) {
        return new RowSummary(findLine(lines, "SUM"));
    }
}
