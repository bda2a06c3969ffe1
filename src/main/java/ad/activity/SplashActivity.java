/*
 * Decides what the user sees at launch. If "show_privacy" is on and the stored "privacy" flag is
 * still 0, it opens PrivacyActivity for a result, and it continues only when that returns 1,
 * storing the flag first. Otherwise it goes straight to a full-screen splash image while an
 * interstitial ad loads. The ad is shown as soon as it loads; closing it, or a failed load, leads
 * to the welcome pages on the first run or to the home activity later. Back is swallowed on this
 * screen.
 */
package ad.activity;

import ad.Config;
import ad.Util;
import ad.def.MobAdObserver;
import ad.impl.MobInterstitialAd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.json.JSONObject;

/**
 * 启动页（隐私协议和广告）
 */
public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Config.init(this);
        // Both conditions must hold. With show_privacy false the consent screen never appears, and
        // once "privacy" is stored as 1 it is skipped on later launches.
        if(Config.getBoolean("show_privacy") && Config.getLocalInt("privacy",0) == 0) {
            Intent intent = new Intent();
            intent.setClass(this, PrivacyActivity.class);
            startActivityForResult(intent,1);
        } else {
            showSplash();
        }
    }

    private void showSplash() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);

        RelativeLayout rl = new RelativeLayout(this);

        ImageView splash = new ImageView(this);
        Util.setImageViewDrawableFromAsset(this,splash,"nio/splash.png");
        splash.setScaleType(ImageView.ScaleType.FIT_XY);

        rl.addView(splash,layoutParams);
        setContentView(rl,layoutParams);

        loadSplashAd();
    }

    private void showWelcomeOrHome() {
        // The splash is finished before the next screen starts, so it does not remain in the back
        // stack.
        finish();
        // "welcomed" is set to 1 right after the first start, so every later launch takes the
        // launchHome branch. If the welcome settings have "once" set to true, that first run
        // starts the class from Config.getHomeActivity instead of WelcomeActivity.
        if(Config.getLocalInt("welcomed",0)==0) {
            Intent intent = new Intent();
            try {
                Class c = WelcomeActivity.class;
                JSONObject welcomeSetting = Config.getJSONObject(WelcomeActivity.CONFIG_KEY);
                if(welcomeSetting.optBoolean("once")) {
                    c = Class.forName(Config.getHomeActivity());
                }
                intent.setClass(getApplicationContext(), c);
                startActivity(intent);
            }catch (ClassNotFoundException e) {
                // A home class that cannot be found throws here, whereas launchHome only prints
                // the stack trace and starts nothing.
                throw new RuntimeException(e);
            }
            Config.setLocalCfg("welcomed",1);
        } else {
            launchHome();
        }
    }

    private void launchHome() {
        Intent intent = new Intent();
        try {
            Class homeActivityClass = Class.forName(Config.getString("homeActivity"));
            intent.setClass(getApplicationContext(), homeActivityClass);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void loadSplashAd() {
        final MobInterstitialAd splashAd = new MobInterstitialAd(this,"splash_ad_interstitial");
        splashAd.setObserver(new MobAdObserver() {
            @Override
            public void onLoad() {
                splashAd.show();
            }

            @Override
            public void onFailedLoad(int code) {
                showWelcomeOrHome();
            }

            @Override
            public void onClose() {
                showWelcomeOrHome();
            }
        });
        splashAd.load();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1, the privacy screen, is handled. Result 1 means its button was tapped;
        // any other result, for example after Back, finishes this activity.
        if(requestCode == 1) {
            if(resultCode == 1) {
                Config.setLocalCfg("privacy",1);
                showSplash();
            } else {
                finish();
            }
        }
    }
}
