// Stand-in for the maker's tangram framework (not available).
package tangram.library;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;
import java.util.Vector;

import tangram.exception.TngExceptionSql;

public class TngConnection {
    private final Connection c;
    private String user;

    public TngConnection(Connection c) {
        this.c = c;
    }

    /** H2 in Oracle mode, autocommit off; the ERP and EDI tables are created when missing. */
    public static TngConnection connect(String database, String user, String password) throws SQLException {
        Connection c = DriverManager.getConnection("jdbc:h2:" + database + ";MODE=Oracle;BUILTIN_ALIAS_OVERRIDE=TRUE;"
                + "INIT=RUNSCRIPT FROM 'classpath:db/erp.sql'\\;RUNSCRIPT FROM 'classpath:db/edi.sql'", user, password);
        c.setAutoCommit(false);
        TngConnection t = new TngConnection(c);
        t.user = user;
        return t;
    }

    /** A new unique key of 20 characters. */
    public static String getNewXx() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 20).toUpperCase();
    }

    public Connection getConnection() {
        return c;
    }

    public void closeConnection() {
        try {
            c.close();
        } catch (SQLException e) {
            TngUtilities.exceptionLog(e);
        }
    }

    public String getSchema() {
        try {
            return c.getSchema();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getUser() {
        return user;
    }

    /** Executes sql on st (a new one when null) and returns st. */
    public Statement execStatement(Statement st, String sql) throws SQLException {
        if (st == null) {
            st = c.createStatement();
        }
        st.execute(sql);
        return st;
    }

    public void close(Statement st) {
        try {
            if (st != null) {
                st.close();
            }
        } catch (SQLException e) {
            TngUtilities.exceptionLog(e);
        }
    }

    public void exec(String sql) throws SQLException {
        close(execStatement(null, sql));
    }

    /** The first row's columns, or null when there is no row. */
    public Object[] queryObjectsWet(String sql) throws SQLException {
        Statement st = execStatement(null, sql);
        try {
            ResultSet rs = st.getResultSet();
            return rs.next() ? row(rs) : null;
        } finally {
            close(st);
        }
    }

    private static Object[] row(ResultSet rs) throws SQLException {
        Object[] row = new Object[rs.getMetaData().getColumnCount()];
        for (int i = 0; i < row.length; i++) {
            row[i] = rs.getObject(i + 1);
        }
        return row;
    }

    /** The first column of the first row, or null. */
    public Object queryObject(String sql) throws SQLException {
        Object[] row = queryObjectsWet(sql);
        return row == null ? null : row[0];
    }

    public Object queryObjectWet(String sql) throws SQLException {
        return queryObject(sql);
    }

    /** All rows: a row of one column is its value, a wider row an Object[]. */
    public Vector<Object> queryRows(String sql) throws TngExceptionSql {
        Vector<Object> rows = new Vector<>();
        try {
            Statement st = execStatement(null, sql);
            ResultSet rs = st.getResultSet();
            while (rs.next()) {
                Object[] row = row(rs);
                rows.add(row.length == 1 ? row[0] : row);
            }
            close(st);
        } catch (SQLException e) {
            throw new TngExceptionSql(e);
        }
        return rows;
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return c.prepareStatement(sql);
    }

    public java.sql.Date getSqlDate(java.util.Date d) {
        return d == null ? null : new java.sql.Date(d.getTime());
    }

    public void commit() throws SQLException {
        c.commit();
    }

    public void rollback() throws SQLException {
        c.rollback();
    }
}
