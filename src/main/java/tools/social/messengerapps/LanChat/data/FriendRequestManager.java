/*
 * Stores friend requests in the friendRequest table, scoped by belong to the current local IP.
 * save deletes any earlier row for the same remote IP before inserting, so each local and remote
 * IP pair has at most one row. The result column holds the outcome, and rows whose result is
 * RESULT_PENDING are counted and looked up separately. Every query passes IpHelper.getIpAddress()
 * as belong, so if the local address changes, earlier rows drop out of view. getInstance refreshes
 * the shared static database on each call.
 */
package tools.social.messengerapps.LanChat.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import tools.social.messengerapps.LanChat.data.beans.Device;
import tools.social.messengerapps.LanChat.data.beans.FriendRequestBean;
import tools.social.messengerapps.LanChat.utils.IpHelper;

public class FriendRequestManager {
    private static FriendRequestManager manager;
    private static SQLiteDatabase database;

    private FriendRequestManager() {
    }

    public static FriendRequestManager getInstance() {
        if (manager == null) {
            manager = new FriendRequestManager();
        }
        // Reassigned on every call, so it must run before any instance method uses database.
        database = DbOpenHelper.getInstance().getWritableDatabase();
        return manager;
    }

    /**
     * Save the request bean into database. the records may exist firstly which will be deleted.
     *
     * @return the record's id of the bean
     */
    public int save(FriendRequestBean friendRequestBean) {
        Device device = friendRequestBean.getDevice();
        String ip = device.getIpAddress();
        // Deleting first keeps one row per remote IP. The new row gets a fresh autoincrement id,
        // so an id returned by an earlier save for the same IP no longer points to anything.
        if (exist(ip)) {
            database.delete("friendRequest", "ip = ? and belong = ?",
                    new String[]{ip, IpHelper.getIpAddress()});
        }
        ContentValues values = new ContentValues();
        values.put("ip", device.getIpAddress());
        values.put("userName", device.getUserName());
        values.put("result", friendRequestBean.getResult());
        values.put("date", friendRequestBean.getDate());
        values.put("belong", IpHelper.getIpAddress());
        // insert returns a long that is narrowed to int here; a failed insert comes back as -1.
        return (int) database.insert("friendRequest", null, values);
    }

    /**
     * determine whether the given ip address is exist
     */
    private boolean exist(String ip) {
        boolean exist;
        Cursor cursor = database.rawQuery("select * from friendRequest where ip = ? and belong = ?",
                new String[]{ip, IpHelper.getIpAddress()});
        // True as soon as at least one row matches.
        exist = cursor.moveToNext();
        cursor.close();
        return exist;
    }

    /**
     * Get the list of friend-requests in order of time, from the latest to the oldest
     */
    public List<FriendRequestBean> getRequestList() {
        List<FriendRequestBean> requestBeans = new ArrayList<>();
        String sql = "select * from friendRequest where belong = ? ";
        // date is a text column, so "desc" sorts by string comparison of the stored date text.
        sql += " order by date desc";
        Cursor cursor = database.rawQuery(sql, new String[]{IpHelper.getIpAddress()});
        while (cursor.moveToNext()) {
            // Column indexes follow the table: 1 ip, 2 userName, 3 result, 4 date. userName is
            // passed first, then ip.
            Device device = new Device(cursor.getString(2), cursor.getString(1));
            FriendRequestBean bean = new FriendRequestBean(device, cursor.getInt(3), cursor.getString(4));
            requestBeans.add(bean);
        }
        cursor.close();
        return requestBeans;
    }

    /**
     * set the result after determine user's response to friend-request
     */
    public void setResult(String ip, int result) {
        // IPs with no stored request are ignored, so no row is ever created here.
        if (exist(ip)) {
            ContentValues values = new ContentValues();
            values.put("result", result);
            database.update("friendRequest", values, "ip = ? and belong = ?",
                    new String[]{ip, IpHelper.getIpAddress()});
        }
    }

    /**
     * @return the number of friend-requests which are under pending status
     */
    public int getPendingRequestCount() {
        Cursor cursor = database.rawQuery("select * from friendRequest " +
                        "where result = ? and belong = ?",
                new String[]{String.valueOf(FriendRequestBean.RESULT_PENDING), IpHelper.getIpAddress()});
        // getCount gives the count of matching rows; each row is fetched only to be counted.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Get the request id by given ip address
     */
    public int getPendingRequestId(String ip) {
        // 0 means no pending request for this IP. SQLite autoincrement ids start at 1, so 0 never
        // collides with a real id.
        int requestId = 0;
        Cursor cursor = database.rawQuery("select * from friendRequest " +
                        "where result = ? and ip = ? and belong = ?",
                new String[]{String.valueOf(FriendRequestBean.RESULT_PENDING), ip, IpHelper.getIpAddress()});
        if (cursor.moveToNext()) {
            requestId = cursor.getInt(0);
        }
        cursor.close();
        return requestId;
    }

    /**
     * delete all friend-requests from the current user
     */
    public void deleteAllRequest() {
        // Only rows whose belong is the current local IP are removed.
        database.delete("friendRequest", "belong = ?", new String[]{IpHelper.getIpAddress()});
    }
}
