/*
 * Asks for a screen to be loaded, chosen by one of the LOAD_FRAGMENT_ action codes, with either a
 * device or a text message as its argument.
 */
package tools.social.messengerapps.LanChat.events;

import tools.social.messengerapps.LanChat.data.beans.Device;

public class FragmentEvent {

    public static final int LOAD_FRAGMENT_CHAT = 1;
    public static final int LOAD_FRAGMENT_DEVICE_LIST = 2;
    public static final int LOAD_FRAGMENT_EDIT = 3;
    public static final int LOAD_FRAGMENT_FRIEND_REQUEST = 4;
    public static final int LOAD_FRAGMENT_INFO = 5;
    public static final int LOAD_FRAGMENT_IMAGE = 6;
    public static final int LOAD_FRAGMENT_VIDEO = 7;

    private Device device;
    private int action;
    private String message;

    public FragmentEvent(int action, Device device) {
        this.action = action;
        this.device = device;
    }

    /**
     * Delegates with an empty message, so device stays null.
     */
    public FragmentEvent(int action) {
        this(action, "");
    }

    /**
     * Leaves device null; the device constructor leaves message null instead.
     */
    public FragmentEvent(int action, String message) {
        this.action = action;
        this.message = message;
    }

    public Device getDevice() {
        return device;
    }

    public int getAction() {
        return action;
    }

    public String getMessage() {
        return message;
    }
}
