package tools.social.messengerapps.LanChat.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import tools.social.messengerapps.LanChat.data.beans.Device;
import tools.social.messengerapps.LanChat.utils.IpHelper;

/**
 * Friends are stored per local address: each row's belong is this device's current IP, so lookups
 * and lists only see friends saved under that address.
 */
public class FriendManager {

    private static FriendManager friendManager;
    private static SQLiteDatabase database;

    private FriendManager() {
    }

    /**
     * Static access point
     */
    public static FriendManager getInstance() {
        if (friendManager == null) {
            friendManager = new FriendManager();
        }
        database = DbOpenHelper.getInstance().getWritableDatabase();
        return friendManager;
    }

    /**
     * Save friend information to the database, the following situations exist
     * 1. firstly, save
     * 2. re-save, update username if changed
     */
    public void saveFriend(Device friend) {
        String ip = friend.getIpAddress();
        ContentValues values = new ContentValues();
        values.put("ip", ip);
        values.put("userName", friend.getUserName());
        values.put("belong", IpHelper.getIpAddress());
        // determine whether it needs to be saved
        if (isFriend(ip)) {
            database.update("friend", values, "ip = ? and belong = ?", new String[]{ip, IpHelper.getIpAddress()});
        } else {
            database.insert("friend", null, values);
        }
    }

    /**
     * determine whether given ip address is a friend already
     */
    public boolean isFriend(String ipAddress) {
        // True only if a row for this ip exists under the current local address.
        return getUserName(ipAddress) != null;
    }

    /**
     * get friend's username by ip address
     */
    public String getUserName(String ip) {
        // Column 2 is userName. Returns null when the ip has no row.
        String userName = null;
        Cursor cursor = database.rawQuery("select * from friend where ip = ? and belong = ?",
                new String[]{ip, IpHelper.getIpAddress()});
        if (cursor.moveToNext()) {
            userName = cursor.getString(2);
        }
        cursor.close();
        return userName;
    }

    /**
     * delete friend from the friend list where ip address is the ip
     */
    public void deleteFriend(String ip) {
        database.delete("friend", "ip = ? and belong = ?", new String[]{ip, IpHelper.getIpAddress()});
    }

    /**
     * get friend list of the current user
     */
    public List<Device> getFriendList() {
        List<Device> deviceList = new ArrayList<>();
        Cursor cursor = database.rawQuery("select * from friend where belong = ?",
                new String[]{IpHelper.getIpAddress()});
        while (cursor.moveToNext()) {
            // Device takes userName (column 2) first and ip (column 1) second.
            Device device = new Device(cursor.getString(2), cursor.getString(1));
            deviceList.add(device);
        }
        cursor.close();
        return deviceList;
    }

    /**
     * determine whether the username of the given device has been changed
     */
    public boolean isUserNameChange(Device device) {
        String ipAddress = device.getIpAddress();
        String oldUserName = getUserName(ipAddress);
        String latestUserName = device.getUserName();
        // False when the ip is unknown. If a stored name exists and the device's user name is
        // null, equals throws NullPointerException.
        return oldUserName != null && !latestUserName.equals(oldUserName);
    }
}
