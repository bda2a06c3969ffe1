/*
 * Carries one device with a request flag and an accept flag; the constructor takes accept before
 * request, so argument order matters when building one.
 */
package tools.social.messengerapps.LanChat.events;

import tools.social.messengerapps.LanChat.data.beans.Device;

public class FriendRequestEvent {

    private Device device;

    private boolean accept;
    private boolean request;

    public FriendRequestEvent(Device device, boolean accept, boolean request) {
        this.device = device;
        this.accept = accept;
        this.request = request;
    }

    public Device getDevice() {
        return device;
    }

    public boolean isRequest() {
        return request;
    }

    public boolean isAccept() {
        return accept;
    }
}
