package struct.INHOUSE;

import java.util.List;

/** System record (SYS) of an INHOUSE file. */
public class RowSystem extends Row<RowSystem.Items> {

    public enum Items { ITEM2 }

    private RowSystem(String line) {
        super(line);
    }

    public static RowSystem loadFileLines(List<String> lines) {
        return new RowSystem(findLine(lines, "SYS"));
    }
}
