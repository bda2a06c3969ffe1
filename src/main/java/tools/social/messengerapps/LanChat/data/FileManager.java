/*
 * Keeps file-transfer records in the file table and reads, updates and deletes them by their
 * autoincrement id. getInstance hands out one shared instance, but on every call it fetches the
 * writable database again and stores it in a static field that all methods use, so getInstance
 * must run before any other method. FileBean objects are rebuilt from rows by column index.
 * MessageManager parses a file message's text as a row id here and removes that row through
 * deleteFileBean.
 */
package tools.social.messengerapps.LanChat.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import tools.social.messengerapps.LanChat.data.beans.FileBean;

/**
 * Save the file information
 */
public class FileManager {

    private static FileManager fileManager;
    private static SQLiteDatabase database;

    private FileManager() {
    }

    public static FileManager getInstance() {
        if (fileManager == null) {
            fileManager = new FileManager();
        }
        // Runs on every call, not only the first, so the static database is refreshed even after
        // the helper has been closed.
        database = DbOpenHelper.getInstance().getWritableDatabase();
        return fileManager;
    }

    /**
     * Save the file bean into database
     */
    public long saveFileBean(FileBean fileBean) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("filePath", fileBean.getFile().getAbsolutePath());
        contentValues.put("fileSize", fileBean.getFileSize());
        contentValues.put("state", fileBean.getState());
        contentValues.put("date", fileBean.getDate());
        // Android's insert returns the new row id, or -1 if the insert fails.
        return database.insert("file", null, contentValues);
    }

    /**
     * Get the file bean by id
     */
    public FileBean getFileBean(long id) {
        FileBean fileBean = null;
        Cursor cursor = database.rawQuery("select * from file where id = ?",
                new String[]{String.valueOf(id)});
        // id is the primary key, so at most one row matches; an unknown id leaves fileBean null.
        if (cursor.moveToNext()) {
            String filePath = cursor.getString(1);
            long fileSize = cursor.getLong(2);
            int state = cursor.getInt(3);
            String date = cursor.getString(4);
            fileBean = new FileBean(new File(filePath), fileSize, state, date);
        }
        cursor.close();
        return fileBean;
    }

    /**
     * Update the stored state of the file bean
     */
    public void updateState(FileBean fileBean) {
        String sql = "select * from file where filePath = ? and date = ?";
        Cursor cursor = database.rawQuery(sql, new String[]{fileBean.getFile().getAbsolutePath(),
                fileBean.getDate()});
        // The row is matched by path plus date text, not by id. It is updated only when exactly
        // one row matches, so zero matches or duplicates (two rows with the same path and date)
        // leave every row unchanged.
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            // Column 0 is id.
            long id = cursor.getLong(0);
            ContentValues values = new ContentValues();
            values.put("state", fileBean.getState());
            database.update("file", values, "id = ?", new String[]{String.valueOf(id)});
        }
        cursor.close();
    }

    /**
     * Delete the file bean by id
     */
    public void deleteFileBean(long id) {
        database.delete("file", "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Mark every file record still in state 3 as failed (state 2)
     */
    public void setAllFailed() {
        ContentValues values = new ContentValues();
        values.put("state", FileBean.STATE_FAILED);
        database.update("file", values, "state = ?", new String[]{String.valueOf(FileBean.STATE_TRANSFERRING)});
    }
}
