/*
 * Stand-alone check of the SQLite JDBC driver. It opens db/test.db under the working directory,
 * creates table test1 if needed, batch-inserts two rows whose IDs continue after the current
 * maximum, and prints the maximum and all rows.
 */
package mausoleum.db;

import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.tools.StringHelper;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class DBTest1 {
    public static void main(String[] args) {

        try {
            Class.forName("org.sqlite.JDBC");

            File f = new File(".");
            String fullPath = f.getAbsolutePath();
            // Backslashes become slashes so Windows paths form a valid jdbc:sqlite URL.
            fullPath = StringHelper.gSub(fullPath, "\\", "/");
            fullPath += "/db";

            FileManager.prepareDirs("db");
            Connection conn = DriverManager.getConnection("jdbc:sqlite:" + fullPath + "/test.db");
            String sql = "CREATE TABLE IF NOT EXISTS test1 (ID BIGINT UNIQUE, NAME);";
            Statement stat = conn.createStatement();
            stat.executeUpdate(sql);
            PreparedStatement prep = conn.prepareStatement("insert into test1 values (?, ?);");

            long maxID = getMaxID(conn, "test1", "ID");

            // On an empty table max() is SQL NULL, which getLong reads as 0, so the first run
            // inserts IDs 1 and 2; -1 only comes from a failed query.
            long id = maxID == -1 ? 1L : maxID + 1;
            prep.setLong(1, id);
            prep.setString(2, "Max Mustermann");
            prep.addBatch();

            id++;
            prep.setLong(1, id);
            prep.setString(2, "Erika Mustermann");
            prep.addBatch();

            // Autocommit is turned off before the batch, so both inserts stay in one transaction
            // until setAutoCommit(true) below commits them.
            conn.setAutoCommit(false);
            prep.executeBatch();

            ResultSet rs = stat.executeQuery("select max(id) from test1;");
            while (rs.next()) {
                System.out.println("max(id) " + rs.getInt(1));
            }
            rs.close();

            conn.setAutoCommit(true);

            rs = stat.executeQuery("select * from test1;");
            while (rs.next()) {
                System.out.println("ID = " + rs.getInt("ID"));
                System.out.println("name = " + rs.getString("name"));
            }
            rs.close();
            conn.close();

        } catch (Exception e) {
            // Any failure, such as a UNIQUE clash on ID, ends the run with this one line.
            System.out.println("MURKS:" + e);
        }

    }

    private static long getMaxID(Connection conn, String table, String idTag) {
        long maxID = -1;

        try {
            Statement stat = conn.createStatement();
            // Table and column are concatenated into the SQL text, so they must be plain
            // identifiers.
            ResultSet rs = stat.executeQuery("select max(" + idTag + ")" + " from " + table + ";");
            rs.next();
            maxID = rs.getLong(1);
            rs.close();
        } catch (Exception ex) {

        }

        return maxID;

    }

}
