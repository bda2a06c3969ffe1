/*
 * Callback with no arguments, called when a PIN lock step finishes.
 */
package tools.social.messengerapps.callback;

public interface OnPinFinnish {
    void onFragmentPinLockFinnish();
}
