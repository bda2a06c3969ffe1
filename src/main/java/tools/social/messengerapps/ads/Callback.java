/*
 * Two-argument callback that the ad helpers call once an ad step finishes.
 */
package tools.social.messengerapps.ads;

public interface Callback {
    public void callBack(Object obj, int i);
}
