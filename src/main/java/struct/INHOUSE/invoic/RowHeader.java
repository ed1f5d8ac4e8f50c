package struct.INHOUSE.invoic;

import java.util.List;

import struct.INHOUSE.Row;

/** Header record (HDR) of an INHOUSE invoice. */
public class RowHeader extends Row<RowHeader.Items> {

    public enum Items {
        ITEM2, ITEM3, ITEM5, ITEM6, ITEM11, ITEM14, ITEM18, ITEM21, ITEM28, ITEM30, ITEM33, ITEM34, ITEM35,
        ITEM36, ITEM37, ITEM38, ITEM39, ITEM40, ITEM42
    }

    private RowHeader(String line) {
        super(line);
    }

    public static RowHeader loadFileLines(List<String> lines) {
        return new RowHeader(findLine(lines, "HDR"));
    }
}
