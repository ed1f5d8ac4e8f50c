package edi;

import tangram.library.TngConnection;

/** Logs the tests in to a new in-memory database with the shared test data. */
public final class TestDb {
    private TestDb() {
    }

    public static TngConnection login(String name) throws Exception {
        TngConnection conn = TngConnection.connect("mem:" + name, "sa", "");
        conn.exec("RUNSCRIPT FROM 'classpath:db/testdata.sql'");
        conn.commit();
        App.getApp().getResources().setConn(conn);
        return conn;
    }
}
