/*
 * Reports one device's online and friend state; ChatFragment updates its state label from the
 * online flag and leaves the chat when the friend flag is false.
 */
package tools.social.messengerapps.LanChat.events;

import tools.social.messengerapps.LanChat.data.beans.Device;

public class DeviceEvent {

    private Device device;
    private boolean online;
    private boolean friend;

    public DeviceEvent(Device device, boolean online, boolean friend) {
        this.device = device;
        this.online = online;
        this.friend = friend;
    }

    public Device getDevice() {
        return device;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isFriend() {
        return friend;
    }

    /**
     * Reads through device, so a null device throws here.
     */
    public String getIpAddress() {
        return device.getIpAddress();
    }

    public String getUserName() {
        return device.getUserName();
    }
}
