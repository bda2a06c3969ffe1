/*
 * Back-press hook that passes its implementer an OnCanBack to call.
 */
package tools.social.messengerapps.callback;

public interface OnBack {
    void onBack(OnCanBack onCanBack);
}
