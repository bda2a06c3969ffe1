/*
 * Interstitial callbacks with empty bodies, so subclasses override only the events they need.
 */
package ad.def;

public class MobAdObserver {
    public void onLoad(){}
    public void onClose(){}
    public void onFailedLoad(int errorCode){}
    public void onClicked(){}
    public void onImpression(){}
}
