/*
 * ALTER TABLE statements run by onUpgrade's 400 and 500 blocks; each adds one column whose default
 * fills existing rows.
 */
package cn.teltaren.xxt.db;

public class DBUpdate {
    public static final String SQL_UPDATE_VERSION150_01 = "ALTER TABLE role ADD COLUMN phone varchar default ''";
    /**
     * The quoted '0' default on an integer column is stored as the number 0 through SQLite's
     * integer affinity.
     */
    public static final String SQL_UPDATE_VERSION150_02 = "ALTER TABLE message ADD COLUMN groupId integer default '0'";
    public static final String SQL_UPDATE_VERSION150_03 = "ALTER TABLE message ADD COLUMN messageType integer default '0'";
    public static final String SQL_UPDATE_VERSION150_04 = "ALTER TABLE homeSchoolCircle ADD COLUMN senderId integer default '0'";
    public static final String SQL_UPDATE_VERSION150_05 = "ALTER TABLE homeSchoolCircle ADD COLUMN senderType integer default '0'";
}
