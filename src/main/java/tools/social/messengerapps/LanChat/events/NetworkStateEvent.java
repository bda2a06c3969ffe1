/*
 * The no-argument constructor means available with an empty message; the message constructor means
 * unavailable and carries that message.
 */
package tools.social.messengerapps.LanChat.events;

public class NetworkStateEvent {

    private boolean available;
    private String message;

    public NetworkStateEvent() {
        this.available = true;
        this.message = "";
    }

    public NetworkStateEvent(String message) {
        this.available = false;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public boolean isAvailable() {
        return available;
    }
}
