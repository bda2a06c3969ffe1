package tools.social.messengerapps.LanChat.data.beans;

/**
 * A peer on the local network, known by its user name and IP address.
 */
public class Device {

    private String userName;
    private String ipAddress;
    private boolean friend;

    public Device(String userName, String ipAddress) {
        this.userName = userName;
        this.ipAddress = ipAddress;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public boolean isFriend() {
        return friend;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }
}
