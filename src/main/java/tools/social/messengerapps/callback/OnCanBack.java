/*
 * Single-method callback, onWebViewCanback, with no arguments or result.
 */
package tools.social.messengerapps.callback;

public interface OnCanBack {
    void onWebViewCanback();
}
