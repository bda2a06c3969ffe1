/*
 * Lazily builds one shared SQLite helper for the "LanChat.db" file, taking the context from
 * App.getContext() so callers never pass one. The first time the database is opened, onCreate
 * creates four tables: friend, friendRequest, message and file. Three of them carry a belong
 * column, which the managers fill with the local IP address so that each local address sees only
 * its own rows. FileManager, FriendRequestManager and MessageManager all get their SQLiteDatabase
 * through getInstance, so they share this one helper and its connection.
 */
package tools.social.messengerapps.LanChat.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import tools.social.messengerapps.App;

public class DbOpenHelper extends SQLiteOpenHelper {

    /**
     * Schema version handed to SQLiteOpenHelper; Android calls onUpgrade when an existing database
     * has a lower version than this one.
     */
    private static int version = 1;
    private static DbOpenHelper helper;

    private DbOpenHelper() {
        // App.getContext() must already return a valid context when getInstance is first called.
        this(App.getContext(), "LanChat.db", null, version);
    }

    private DbOpenHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, dbName, factory, version);
    }

    public static DbOpenHelper getInstance() {
        if (helper == null) {
            helper = new DbOpenHelper();
        }
        return helper;
    }

    /**
     * Create the tables
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // friend
        String friendSql = "create table if not exists " +
                "friend (id integer primary key autoincrement," +
                "ip char(20)," +
                "userName vchar(10)," +
                "belong vchar(10))";
        // "if not exists" lets the statement run harmlessly against an existing table.
        sqLiteDatabase.execSQL(friendSql);

        // friendRequest
        String friendRequestSql = "create table if not exists " +
                "friendRequest (id integer primary key autoincrement," +
                "ip char(20)," +
                "userName vchar(10)," +
                "result tinyint," +
                "date text," +
                "belong vchar(10))";
        sqLiteDatabase.execSQL(friendRequestSql);

        // message
        String messageSql = "create table if not exists " +
                "message (id integer primary key autoincrement," +
                "fromIp char(20)," +
                "toIp char(20)," +
                "message text," +
                "date text," +
                "state tinyint," +
                "type tinyint," +
                "belong vchar(10))";
        // Managers read message rows by column index, so the order is fixed: id 0, fromIp 1, toIp
        // 2, message 3, date 4, state 5, type 6.
        sqLiteDatabase.execSQL(messageSql);

        // file
        String fileMessageSql = "create table if not exists " +
                "file (id integer primary key autoincrement," +
                "filePath text," +
                "fileSize long," +
                "state tinyint," +
                "date text)";
        // FileManager reads file rows by index: id 0, filePath 1, fileSize 2, state 3, date 4.
        // Reordering columns here breaks those reads.
        sqLiteDatabase.execSQL(fileMessageSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
