/*
 * Listener with two no-argument callbacks, onSend and onError.
 */
package tools.social.messengerapps.LanChat.callback;

public interface OnSendListener {
    void onSend();

    void onError();
}
