/*
 * Same method as OnPinFinnish but a separate type, so implementations cannot be swapped.
 */
package tools.social.messengerapps.callback;

public interface OnPinFinnishMain {
    void onFragmentPinLockFinnish();
}
