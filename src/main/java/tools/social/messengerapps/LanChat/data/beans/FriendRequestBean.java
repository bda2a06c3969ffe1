/*
 * Records a friend request from one device, its date and its outcome, which starts as one of the
 * RESULT_ constants and can later be changed through setResult.
 */
package tools.social.messengerapps.LanChat.data.beans;

public class FriendRequestBean {

    public static final int RESULT_PENDING = 1;
    public static final int RESULT_DENY = 2;
    public static final int RESULT_ACCEPT = 3;

    private Device device;

    /**
     * Pending, deny or accept; the value is not checked against the constants.
     */
    private int result;

    private String date;

    public FriendRequestBean(Device device, int result, String date) {
        this.device = device;
        this.result = result;
        this.date = date;
    }

    public Device getDevice() {
        return device;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getDate() {
        return date;
    }
}
