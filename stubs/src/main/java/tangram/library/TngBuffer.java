// Stand-in for the maker's tangram framework (not available).
package tangram.library;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** A row of the table named as the class, key xx; the public fields of TYPES are its columns. */
public abstract class TngBuffer {
    private static final List<Class<?>> TYPES = List.of(String.class, BigDecimal.class, int.class, long.class,
            Integer.class, boolean.class, Date.class);

    protected boolean loadOne(TngConnection conn, String where) throws Exception {
        return loadOneBound(conn, where);
    }

    public boolean loadOneByPrimaryKey(TngConnection conn, String key) throws Exception {
        return loadOneBound(conn, "WHERE " + getPrimaryKeyName() + " = ?", key);
    }

    /** loadOne with bound params. */
    protected boolean loadOneBound(TngConnection conn, String where, Object... params) throws Exception {
        PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + getTableName() + " " + where);
        try {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return false;
            }
            ResultSetMetaData md = rs.getMetaData();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                for (Field f : columnFields()) {
                    if (f.getName().equalsIgnoreCase(md.getColumnLabel(i))) {
                        set(f, rs, i);
                    }
                }
            }
            return true;
        } finally {
            conn.close(ps);
        }
    }

    private void set(Field f, ResultSet rs, int i) throws Exception {
        Class<?> t = f.getType();
        if (t == String.class) {
            f.set(this, rs.getString(i));
        } else if (t == BigDecimal.class) {
            f.set(this, rs.getBigDecimal(i));
        } else if (t == int.class) {
            f.setInt(this, rs.getInt(i));
        } else if (t == long.class) {
            f.setLong(this, rs.getLong(i));
        } else if (t == Integer.class) {
            f.set(this, rs.getObject(i) == null ? null : rs.getInt(i));
        } else if (t == boolean.class) {
            String s = rs.getString(i);
            f.setBoolean(this, "1".equals(s) || "A".equals(s) || "true".equalsIgnoreCase(s));
        } else if (t == Date.class) {
            Timestamp ts = rs.getTimestamp(i);
            f.set(this, ts == null ? null : new Date(ts.getTime()));
        }
    }

    private List<Field> columnFields() {
        List<Field> list = new ArrayList<>();
        for (Field f : getClass().getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && TYPES.contains(f.getType())) {
                list.add(f);
            }
        }
        return list;
    }

    /** Inserts the column fields as a new row (booleans as "1"/"0"). */
    public boolean insert(TngConnection conn) throws Exception {
        List<Field> fields = columnFields();
        List<String> names = new ArrayList<>();
        fields.forEach(f -> names.add(f.getName()));
        String list = String.join(",", names);
        PreparedStatement ps = conn.prepareStatement("INSERT INTO " + getTableName() + " (" + list + ") VALUES ("
                + list.replaceAll("[^,]+", "?") + ")");
        try {
            for (int i = 0; i < fields.size(); i++) {
                Object v = fields.get(i).get(this);
                if (v instanceof Boolean) {
                    v = (Boolean) v ? "1" : "0";
                } else if (v instanceof Date) {
                    v = new Timestamp(((Date) v).getTime());
                }
                ps.setObject(i + 1, v);
            }
            ps.executeUpdate();
        } finally {
            conn.close(ps);
        }
        autocommit(conn);
        return true;
    }

    protected String getTableName() {
        return getClass().getSimpleName().toUpperCase();
    }

    protected String getPrimaryKeyName() {
        return "xx";
    }

    /** Nothing: the program commits its own work. */
    protected void autocommit(TngConnection conn) throws Exception {
    }

    /** Fresh instances of prototype's class, each filled by its loadOne. */
    @SuppressWarnings("unchecked")
    protected static <T extends TngBuffer> List<T> loadAll(TngConnection conn, T prototype, String where, String orderBy)
            throws Exception {
        List<T> list = new ArrayList<>();
        for (int i = 0;; i++) {
            T row = (T) prototype.getClass().getDeclaredConstructor().newInstance();
            if (!row.loadOne(conn, where + " " + orderBy + " OFFSET " + i + " ROWS FETCH NEXT 1 ROWS ONLY")) {
                return list;
            }
            list.add(row);
        }
    }
}
