/*
 * Fetches an ad-id configuration from a remote JSON endpoint and uses it to show AdMob
 * interstitials, banners and rewarded videos. One lazily created instance holds the load state,
 * the fetched config and a queue of callbacks. Every show method goes through whenReady: once the
 * ids are loaded its callback runs at once, and otherwise it is queued and a load is started. The
 * HTTP request runs on a background thread, and both its success and failure paths post to the
 * main looper. That way loadState, adConfig and the queue change on the same thread that queues
 * callbacks, and each queued callback gets either onReady or onFailed.
 */
package ad;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class GL {
    /**
     * Both hooks do nothing by default. Most callers override only onReady, so when a load fails
     * their ad is simply not shown; showOnExit also overrides onFailed.
     */
    private static class AdCallback {
        void onReady() {}
        void onFailed() {}
    }

    /**
     * The anonymous callbacks are created inside static methods, so they reach the shared state
     * through this field rather than through this.
     */
    private static GL instance;
    /**
     * 0 means idle or last load failed, 1 means a request is in flight, and 2 means the ids are
     * loaded and adConfig is set.
     */
    private int loadState;
    /**
     * Null whenever empty. It is created by the first queued callback and set back to null after
     * every dispatch.
     */
    private ArrayList<AdCallback> pendingCallbacks;
    /**
     * The "data" object from the server, holding "appid" and the interstitial, banner and rewarded
     * unit ids.
     */
    private JSONObject adConfig;
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Becomes true on the first automatic rewarded show, and is not reset anywhere in this class.
     */
    private boolean rewardShown;

    private void loadConfig(final Context context){
        // Returns without changing loadState, so callbacks that whenReady just queued stay queued
        // until a later call finds a network.
        if(!isNetworkAvailable(context)){
            return;
        }
        // Stops a second request while one is running (state 1) or after success (state 2).
        if(loadState!=0){
            return;
        }
        // Set before the thread starts, so another call on the same thread already sees the load
        // in progress.
        loadState=1;

        new Thread(){
            @Override
            public void run() {
                try{
                    String apiHost = "https://ad."+new String("adserver")+".example/api/";
                    String platform =  new String("JClient") + "/" + new String("admob");
                    // A GET with the package name as the "p" parameter; httpRequest returns "" on
                    // any error, which falls through to the failure post.
                    final String jsonString = httpRequest(apiHost+platform+"?p="+context.getPackageName(),"get",null,"utf-8");
                    if(!TextUtils.isEmpty(jsonString)){
                        final JSONObject root = new JSONObject(jsonString);
                        // Any errno other than 0, or a missing one read as 0 by optInt, decides
                        // which path runs: only 0 leads to the success post.
                        if(root.optInt("errno")==0){

                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        final JSONObject data = root.optJSONObject("data");
                                        final String id = data.optString("appid");
                                        // Mobile Ads is initialized with the app id sent by the
                                        // server, not with one from config.json.
                                        MobileAds.initialize(context, id);

                                        // State 2 is set before the callbacks run, so a callback
                                        // that calls whenReady again runs immediately instead of
                                        // being queued.
                                        loadState=2;
                                        adConfig = data;

                                        //广告id加载完成
                                        if(pendingCallbacks!=null){
                                            for(AdCallback callback:pendingCallbacks){
                                                callback.onReady();
                                            }
                                            pendingCallbacks=null;
                                        }

                                    }catch(Throwable e){
                                        // No usable data: fail as when the request fails.
                                        failLoad();
                                    }
                                }
                            });
                            // Skips the failure post below, so each load ends in exactly one of
                            // the two main-thread posts.
                            return;
                        }
                    }
                }catch(Throwable e){
                    // Unparseable JSON or network errors are caught here and then reach the
                    // failure post.
                    e.printStackTrace();
                }

                // Like the success path, this runs on the main thread, where show calls add to
                // the queue.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        failLoad();
                    }
                });
            }
        }.start();
    }

    /** Fails the queued callbacks on the main thread, then allows a new load. */
    private void failLoad(){
        //广告id没有加载完
        if(pendingCallbacks!=null){
            // Each queued callback gets onFailed; the showOnExit callback uses it to close its
            // activity.
            for(AdCallback callback:pendingCallbacks){
                callback.onFailed();
            }
            pendingCallbacks=null;
        }

        // Reset to 0 so a later initialize or show call can try again.
        loadState=0;
    }

    /**
     * Runs the callback at once if the ids are loaded, otherwise queues it and starts a load if
     * none is running.
     */
    private void whenReady(Context context, AdCallback callback){
        // With the ids loaded, the callback runs synchronously on the caller's thread.
        if(loadState==2){//已经加载完成广告ID
            callback.onReady();
        }else{//尚未加载广告ID
            if(pendingCallbacks==null){
                // Capacity 2 because the queue usually holds only a callback or two before the ids
                // arrive.
                pendingCallbacks = new ArrayList<>(2);
            }
            pendingCallbacks.add(callback);
            // If a load is already running, loadConfig returns at once and the callback waits for
            // that load's result.
            loadConfig(context);
        }
    }

    private static GL getInstance(){
        if(instance==null){
            instance = new GL();
        }
        return instance;
    }

    public static void initialize(Context context){
        // Preloads the ids so that later show calls can find state 2 and run immediately.
        getInstance().loadConfig(context);//加载广告ID
    }

    /**
     * 显示插屏广告
     *
     * @param context
     */
    public static void showInterstitialAd(final Context context) {

        getInstance().whenReady(context, new AdCallback() {
            @Override
            public void onReady() {
                // A new interstitial is built on every call and shown as soon as it loads, with no
                // separate preload step.
                final InterstitialAd interstitialAd = new InterstitialAd(context);
                interstitialAd.setImmersiveMode(true);
                interstitialAd.setAdUnitId(instance.adConfig.optString("interstitial_ad_id"));
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        interstitialAd.show();
                    }
                });
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    /**
     * 将Banner广告显示于屏幕头部
     *
     * @param context
     */
    public static void showOnTop(final Context context) {
        getInstance().whenReady(context, new AdCallback() {
            @Override
            public void onReady() {
                final AdView adView = new AdView(context);
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdUnitId(instance.adConfig.optString("banner_ad_id"));
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // The context has to be an Activity. The first child of the window's
                        // content frame is the root of the layout the activity set.
                        ViewGroup viewGroup = ((Activity) context).findViewById(Window.ID_ANDROID_CONTENT);
                        ViewGroup contentView = (ViewGroup) viewGroup.getChildAt(0);
                        if (contentView != null) {
                            // Index 0 makes the banner the first child of the layout root; its
                            // position on screen depends on that root's layout type.
                            contentView.addView(adView, 0);
                        }
                    }
                });
                adView.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    /**
     * 获取活动窗口的内容ViewGroup (即R.layout.xxx.xml)
     *
     * @param context
     * @return
     */
    public static ViewGroup getContentView(Context context) {
        ViewGroup viewGroup = ((Activity) context).findViewById(Window.ID_ANDROID_CONTENT);
        // Null when the activity has not set any content view yet.
        return (ViewGroup) viewGroup.getChildAt(0);
    }

    /**
     * 将Banner广告显示于屏幕底部
     *
     * @param context
     */
    public static void showOnBottom(final Context context) {
        getInstance().whenReady(context, new AdCallback() {
            @Override
            public void onReady() {
                final AdView adView = new AdView(context);
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdUnitId(instance.adConfig.optString("banner_ad_id"));
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        ViewGroup viewGroup = ((Activity) context).findViewById(Window.ID_ANDROID_CONTENT);
                        ViewGroup contentView = (ViewGroup) viewGroup.getChildAt(0);
                        if (contentView != null) {
                            // Using childCount as the index appends the banner as the last child.
                            contentView.addView(adView, contentView.getChildCount());
                        }
                    }
                });

                adView.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    /**
     * 根据传入的唯一ID在其之前显示横幅广告
     *
     * @param context
     * @param id:     视图id
     */
    public static void showBefore(final Context context, int id) {
        // findViewById can return null; the View overload then skips adding the banner once the ad
        // loads.
        final View view = ((Activity) context).findViewById(id);
        showBefore(context, view);
    }

    /**
     * 根据传入的唯一ID在其之后显示横幅广告
     *
     * @param context
     * @param id:     视图id
     */
    public static void showAfter(final Context context, final int id) {
        final View view = ((Activity) context).findViewById(id);
        showAfter(context, view);
    }

    /**
     * 在View之前显示Banner广告
     *
     * @param context
     * @param anchor
     */
    public static void showBefore(final Context context, final View anchor) {
        getInstance().whenReady(context, new AdCallback() {
            @Override
            public void onReady() {
                final AdView adView = new AdView(context);
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdUnitId(instance.adConfig.optString("banner_ad_id"));
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        if (anchor != null) {
                            ViewGroup parent = (ViewGroup) anchor.getParent();
                            int index = parent.indexOfChild(anchor);
                            // Inserting at the anchor's own index pushes the anchor one place
                            // right: with the anchor at 2, the banner takes 2 and the anchor moves
                            // to 3.
                            parent.addView(adView, index);
                        }
                    }
                });
                adView.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    /**
     * 在View之后显示Banner广告
     *
     * @param context
     * @param anchor
     */
    public static void showAfter(final Context context, final View anchor) {
        getInstance().whenReady(context, new AdCallback() {
            @Override
            public void onReady() {
                final AdView adView = new AdView(context);
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdUnitId(instance.adConfig.optString("banner_ad_id"));
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        if (anchor != null) {
                            ViewGroup parent = (ViewGroup) anchor.getParent();
                            int index = parent.indexOfChild(anchor);
                            // index + 1 puts the banner right after the anchor: with the anchor at
                            // 2, the banner goes to 3.
                            parent.addView(adView, index + 1);
                        }
                    }
                });
                adView.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    /**
     * 显示视频广告
     *
     * @param context
     */
    public static void showRewardedVideoAd(final Context context) {
        getInstance().whenReady(context, new AdCallback() {
            @Override
            public void onReady() {
                // The RewardedVideoAd is created once and reused. Later calls show it if it is
                // loaded, and otherwise load it again.
                if (instance.rewardedVideoAd == null) {
                    // The first call creates the shared ad, registers the listener and starts a
                    // load; the ad is shown automatically only when that first load finishes.
                    final RewardedVideoAd rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
                    instance.rewardedVideoAd = rewardedVideoAd;
                    rewardedVideoAd.setImmersiveMode(true);
                    rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                        @Override
                        public void onRewardedVideoAdLoaded() {
                            // After the first automatic show, later loads only preload the ad. The
                            // next call to this method then shows it through the isLoaded branch.
                            if (!instance.rewardShown) {
                                rewardedVideoAd.show();
                                instance.rewardShown = true;
                            }
                        }

                        @Override
                        public void onRewardedVideoAdOpened() {

                        }

                        @Override
                        public void onRewardedVideoStarted() {

                        }

                        @Override
                        public void onRewardedVideoAdClosed() {
                            // Reloads after each close, so the next call usually finds a loaded ad
                            // and shows it at once.
                            rewardedVideoAd.loadAd(instance.adConfig.optString("rewarded_ad_id"),
                                    new AdRequest.Builder().build());
                        }

                        @Override
                        public void onRewarded(RewardItem rewardItem) {

                        }

                        @Override
                        public void onRewardedVideoAdLeftApplication() {

                        }

                        @Override
                        public void onRewardedVideoAdFailedToLoad(int i) {

                        }

                        @Override
                        public void onRewardedVideoCompleted() {

                        }
                    });
                    rewardedVideoAd.loadAd(instance.adConfig.optString("rewarded_ad_id"),
                            new AdRequest.Builder().build());
                } else if (instance.rewardedVideoAd.isLoaded()) {
                    instance.rewardedVideoAd.show();
                } else {
                    // Not loaded yet, so a new load is started. Because rewardShown is already
                    // set, the ad will not show when this load finishes, and a later call has to
                    // show it.
                    instance.rewardedVideoAd.loadAd(instance.adConfig.optString("rewarded_ad_id"),
                            new AdRequest.Builder().build());
                }
            }
        });
    }

    /**
     * Prevents queuing several exit ads. Cleared when the ad closes or fails to load, or when the
     * config load fails.
     */
    private static boolean exitAdShown;

    /**
     * 退出时显示插屏广告
     *
     * @param context
     */
    public static void showOnExit(final Context context) {

        // With no network the activity finishes right away, without an ad and without touching
        // exitAdShown.
        if(!isNetworkAvailable(context)){
            ((Activity) context).finish();
            return;
        }

        // A repeat call while an exit ad is pending does nothing, and the activity is left for the
        // pending ad's callbacks to finish.
        if (exitAdShown) {
            return;
        }

        exitAdShown = true;
        getInstance().whenReady(context, new AdCallback() {
            @Override
            public void onReady() {
                // The application context is used here, so the interstitial does not depend on the
                // activity that it finishes.
                final InterstitialAd interstitialAd = new InterstitialAd(context.getApplicationContext());
                interstitialAd.setImmersiveMode(true);
                interstitialAd.setAdUnitId(instance.adConfig.optString("interstitial_ad_id"));
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        interstitialAd.show();
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        ((Activity) context).finish();
                        // Cleared after finishing, so a later activity can show its own exit ad.
                        exitAdShown = false;
                    }

                    @Override
                    public void onAdClosed() {
                        ((Activity) context).finish();
                        exitAdShown = false;
                    }


                });
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            void onFailed() {
                ((Activity) context).finish();
                // The ids failed to load: the activity finishes without an ad, and the flag is
                // cleared so a later exit can retry.
                exitAdShown = false;
            }
        });
    }

    /**
     * Returns the response body decoded with charset, or "" on any exception or when fewer bytes
     * arrive than the declared Content-Length.
     */
    private static String httpRequest(String server, String method, Object data, String charset) {
        HttpURLConnection conn = null;
        BufferedInputStream bis = null;
        ByteArrayOutputStream baos = null;
        try {
            URL url = new URL(server);
            conn = (HttpURLConnection) url.openConnection();
            // 15 seconds each for connecting and for reading; a timeout throws and ends up as "".
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(15 * 1000);

            conn.setRequestMethod(method.toUpperCase());
            conn.setUseCaches(false);
            // Only POST sends a body, taken from a byte[] or from a String encoded with charset.
            if ("post".equalsIgnoreCase(method)) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                byte[] buffer = null;
                if (data instanceof byte[]) {
                    buffer = (byte[]) data;
                }
                else if (data instanceof String) {
                    buffer = ((String) data).getBytes(charset);
                }
                conn.setRequestProperty("Content-Length", Integer.toString(buffer.length));
                conn.getOutputStream().write(buffer);
                conn.getOutputStream().flush();
                conn.getOutputStream().close();
            }
            conn.connect();

            String key;
            for (int i = 1;(key = conn.getHeaderFieldKey(i)) != null; i++) {
            }

            bis = new BufferedInputStream(conn.getInputStream());
            baos = new ByteArrayOutputStream(10 * 1024);
            byte[] buffer = new byte[1024];
            int c = 0;
            // read returns -1 at the end of the stream, so the loop copies every chunk until then.
            while ((c = bis.read(buffer)) >= 0) {
                baos.write(buffer, 0, c);
            }
            byte[] bs = baos.toByteArray();

            // getContentLength gives -1 when the length is unknown, and then any body passes. A
            // declared 500 with only 300 bytes read returns "".
            if (bs.length < conn.getContentLength()) {
                return "";
            }
            else {
                return new String(bs, charset);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                // Each close has its own try, so a failure in one, including a stream that was
                // never opened, does not skip the others.
                bis.close();
            }
            catch (Exception e) {}
            try {
                baos.close();
            }
            catch (Exception e) {}
            try {

                if (conn != null) {
                    conn.disconnect();
                }
            }
            finally {}
        }

        // Reached only after an exception was caught and logged.
        return "";
    }

    private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        else {
            NetworkInfo[] allNetworkInfo = cm.getAllNetworkInfo();
            if (allNetworkInfo != null) {
                for (int i = 0; i < allNetworkInfo.length; i++) {
                    // CONNECTING also counts, so a network that is still coming up lets the
                    // request go ahead and maybe time out.
                    if (allNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED ||
                            allNetworkInfo[i].getState() == NetworkInfo.State.CONNECTING) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
