/*
 * Stores chat messages in the message table, scoped by belong to the local IP. A conversation is
 * every row where the remote IP appears as either fromIp or toIp. For TYPE_FILE messages, the
 * message text holds a row id in the file table. Both delete methods parse that text with
 * Long.parseLong and remove the file rows through FileManager before deleting the messages, so a
 * file message's text must be numeric. getInstance stores the helper and its writable database in
 * statics, and close shuts that shared helper.
 */
package tools.social.messengerapps.LanChat.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import tools.social.messengerapps.LanChat.data.beans.MessageBean;
import tools.social.messengerapps.LanChat.utils.IpHelper;

public class MessageManager {
    private static MessageManager manager;
    private static SQLiteDatabase database;
    private static final String TAG = "Message Manager";
    /**
     * Kept so close() can shut the same helper the database came from.
     */
    private static DbOpenHelper helper;

    private MessageManager() {
    }

    public static MessageManager getInstance() {
        if (manager == null) {
            manager = new MessageManager();
        }
        helper = DbOpenHelper.getInstance();
        database = helper.getWritableDatabase();
        return manager;
    }

    /**
     * save the message into the database
     */
    public void saveMessage(MessageBean messageBean) {
        String fromIp = messageBean.getFromIpAddress();
        ContentValues values = new ContentValues();
        values.put("fromIp", fromIp);
        values.put("toIp", messageBean.getToIpAddress());
        values.put("type", messageBean.getType());
        values.put("message", messageBean.getMessage());
        values.put("state", messageBean.getState());
        values.put("date", messageBean.getDate());
        // belong records the local IP at save time, and every query filters on it.
        values.put("belong", IpHelper.getIpAddress());
        database.insert("message", null, values);
    }

    /**
     * Get the last record of this conversation between the current user and the specified user
     */
    public MessageBean getLastMessage(String ip) {
        MessageBean bean = null;
        String sql = "select * from message " +
                "where (fromIp = ? or toIp = ?) and belong = ? ";
        // date is text, so ascending order is by string comparison; moveToLast then picks the
        // greatest date string.
        sql += " order by date";
        Cursor cursor = database.rawQuery(sql, new String[]{ip, ip, IpHelper.getIpAddress()});
        // A conversation with no rows returns null.
        if (cursor.moveToLast()) {
            int type = cursor.getInt(6);
            String message = cursor.getString(3);
            Log.d(TAG, "last Message: " + message);
            // For file messages, the numeric file id in the text is replaced by a fixed display
            // label, so callers of this method never see the id.
            if (type == MessageBean.TYPE_FILE) {
                // show like this, "[Tập tin]"
                message = "[Tập tin]";
            }
            // Arguments in table order: fromIp, toIp, message, date, state, type.
            bean = new MessageBean(cursor.getString(1), cursor.getString(2),
                    message, cursor.getString(4), cursor.getInt(5), type);
        }
        cursor.close();
        return bean;
    }

    /**
     * update all messages have been received from the given ip address to read state
     */
    public void setAllRead(String ip) {
        ContentValues values = new ContentValues();
        values.put("state", MessageBean.STATE_READ);
        // Only incoming messages from this IP change state; messages sent to it and already-read
        // ones are left alone.
        database.update("message", values, "fromIp = ? and state = ? and belong = ?",
                new String[]{ip, String.valueOf(MessageBean.STATE_PENDING), IpHelper.getIpAddress()});
    }

    /**
     * @return number of messages has been received but not have been read
     */
    public int getPendingMessageCount(String ip) {
        Cursor cursor = database.rawQuery("select * from message where fromIp = ? and state = ? and belong = ?",
                new String[]{ip, String.valueOf(MessageBean.STATE_PENDING), IpHelper.getIpAddress()});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * delete all messages exchanged with the given ip address
     */
    public void deleteAllMessage(String ip) {
        FileManager fileManager = FileManager.getInstance();
        // The file ids are read before the message rows are deleted, because they exist only in
        // those rows' text. Reversing the order would leave file rows that nothing refers to any
        // more.
        List<MessageBean> messageBeans = getMessageList(ip);
        for (MessageBean bean : messageBeans) {
            int type = bean.getType();
            if (type == MessageBean.TYPE_FILE) {
                String message = bean.getMessage();
                // Throws NumberFormatException if a file message's text is not a number, and then
                // no message rows are deleted.
                fileManager.deleteFileBean(Long.parseLong(message));
            }
        }
        database.delete("message", "belong = ? and (fromIp = ? or toIp = ?)",
                new String[]{IpHelper.getIpAddress(), ip, ip});
    }

    /**
     * get all messages exchanged with the given ip address, ordered by date
     */
    public List<MessageBean> getMessageList(String ip) {
        List<MessageBean> messageBeans = new ArrayList<>();
        String sql = "select * from message where (fromIp = ? or toIp = ?) and belong = ? ";
        sql += " order by date";
        Cursor cursor = database.rawQuery(sql, new String[]{ip, ip, IpHelper.getIpAddress()});
        while (cursor.moveToNext()) {
            MessageBean bean = new MessageBean(cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getInt(5), cursor.getInt(6));
            messageBeans.add(bean);
        }
        cursor.close();
        return messageBeans;
    }

    /**
     * Delete all records of the current user
     */
    public void deleteAll() {
        String ip = IpHelper.getIpAddress();
        // Only file messages are selected; column 3 holds the file row id.
        Cursor cursor = database.rawQuery("select * from message where belong = ? and type = ?",
                new String[]{ip, String.valueOf(MessageBean.TYPE_FILE)});
        FileManager fileManager = FileManager.getInstance();
        while (cursor.moveToNext()) {
            String message = cursor.getString(3);
            fileManager.deleteFileBean(Long.parseLong(message));
        }
        cursor.close();
        // Runs after the cursor is closed. It removes every message of the local IP, whatever the
        // conversation.
        database.delete("message", "belong = ?", new String[]{ip});
    }

    public void close() {
        // Closes the helper shared with every manager. Android's getWritableDatabase reopens it,
        // which each manager's getInstance calls again.
        helper.close();
    }
}
