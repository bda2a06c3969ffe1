/*
 * Controls two ads through the MobInterstitialAd and MobRewardedVideoAd wrappers: an exit
 * interstitial and a resume rewarded video. Each one is created on first use, cached in a static
 * field and reused afterwards. In the exit flow, showExitAd raises exitPending, shows the ad and
 * finishes the activity. The ad's observer then opens ExitActivity when the ad closes, or when it
 * fails to load while exitPending is set. showResumeAd shows the rewarded ad unless resumeSkip
 * makes it skip a single call.
 */
package ad;

import ad.activity.ExitActivity;
import ad.def.MobAdObserver;
import ad.def.MobRewardedVideoAdObserver;
import ad.impl.MobInterstitialAd;
import ad.impl.MobRewardedVideoAd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 广告管理器
 */
public class Mob {
    private static MobRewardedVideoAd rewardedAd;
    private static MobInterstitialAd interstitialAd;
    private static boolean exitPending;//已经显示退出广告，载入完成后进入退出页
    private static boolean resumeSkip;//跳过下一个恢复广告

    /**
     * The context from the first call is captured by the observer and later used to start
     * ExitActivity.
     */
    private static MobInterstitialAd getExitAd(Context context){
        if(interstitialAd==null){
            // Reads the "exit" object from config.json, so Config.init has to have run before
            // this.
            String platform = Config.getJSONObject("exit").optString("platform");
            final MobInterstitialAd interstitialAd = new MobInterstitialAd(context, platform, "exit_ad_interstitial");
            interstitialAd.setObserver(new MobAdObserver() {
                @Override
                public void onLoad() {

                }

                @Override
                public void onClose() {
                    // A close always opens the exit page, whether or not exitPending is set.
                    launchExitActivity();
                }

                @Override
                public void onFailedLoad(int errorCode) {
                    // A load failure before showExitAd is ignored. Only a failure after it still
                    // needs to reach the exit page.
                    if(exitPending){
                        launchExitActivity();
                    }
                }

                private void launchExitActivity(){
                    Intent intent = new Intent();
                    intent.setClass(context, ExitActivity.class);
                    context.startActivity(intent);

                    // Cleared so that a later failed load does not open the exit page a second
                    // time.
                    exitPending=false;
                }
            });
            // Qualified because the local variable hides the static field. The return below is
            // outside the if block and reads the field.
            Mob.interstitialAd = interstitialAd;
        }

        return interstitialAd;
    }

    private static MobRewardedVideoAd getResumeAd(Context context){
        if(Mob.rewardedAd==null){
            rewardedAd = new MobRewardedVideoAd(context, "resume_ad_reward", new MobRewardedVideoAdObserver() {
                @Override
                public void onClosed() {
                    rewardedAd.moveToNextPlatform();//载入下一个平台的激励广告
                }
            });
        }

        return rewardedAd;
    }

    public static void loadExitAd(final Context context){
        getExitAd(context).load();
    }

    /**
     * 显示退出广告并结束当前活动
     */
    public static final void showExitAd(Context context){
        exitPending=true;
        // exitPending is set before show, so a failure reported during show already sees it.
        getExitAd(context).show();
        // Only an Activity context can be finished; for any other context the calling screen stays
        // open.
        if(context instanceof Activity){
            ((Activity)context).finish();
        }
    }

    public static void loadResumeAd(Context context){
        getResumeAd(context).load();
    }

    /**
     * 显示恢复广告，设置了跳过标记时跳过一次
     */
    public static final void showResumeAd(Context context){
        if(resumeSkip){
            resumeSkip=false;
            return;
        }
        getResumeAd(context).show();
    }
}
