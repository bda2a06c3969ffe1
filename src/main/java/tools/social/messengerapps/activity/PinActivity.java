/*
 * Shows a PIN pad that either sets a new PIN or checks the stored one, chosen by the boolean extra
 * "action" (true, the default, means set). In set mode onComplete takes the PIN twice: it keeps
 * the first entry in pins, advances pinEntryStep, and writes the PIN through SharedPre only when
 * both entries match. In check mode it compares the entry with SharedPre.getpin() and opens
 * LoadScreenActivity on a match, counting failures otherwise. From the fifth failure on, an
 * interstitial is shown, and its callback reveals the error view and turns off back navigation
 * through onback.
 */
package tools.social.messengerapps.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import tools.social.messengerapps.App;
import tools.social.messengerapps.R;
import tools.social.messengerapps.ads.Callback;
import tools.social.messengerapps.ads.MyAdmobController;
import tools.social.messengerapps.utils.Config;
import tools.social.messengerapps.utils.DebugLog;
import tools.social.messengerapps.utils.SharedPre;
import tools.social.messengerapps.utils.Utils;

public class PinActivity extends AppCompatActivity {
    private EditText editText;
    /**
     * First PIN entered in set mode, held until the confirming entry is compared with it.
     */
    String pins;
    private IndicatorDots mIndicatorDots;
    private PinLockView pinLockView;
    private SharedPre sharedPre;
    private TextView title;
    private Boolean isSettingNewPin = true;
    /**
     * Failed checks in this activity instance; nothing resets it, so it only grows.
     */
    private int error = 0;
    /**
     * Cleared by the lockout callback, after which onBackPressed does nothing.
     */
    private Boolean onback = true;
    /**
     * 0 while waiting for the first entry of a new PIN, 1 while waiting for the confirmation; it
     * never returns to 0.
     */
    int pinEntryStep = 0;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A failure to lock the orientation is swallowed so the screen still opens.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception unused) {
        }
        overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
        setContentView(R.layout.activity_pin);
        sharedPre = new SharedPre(this);

        if (!sharedPre.getisloadconfig() || sharedPre.getrfs()) {
            if (Config.admob_show_banner) {
                DebugLog.d("appdebug", "admob_show_banner");
                MyAdmobController.HienThiQCBanner(this, false);
            }
            if (Config.admob_show_inter) {
                DebugLog.d("appdebug", "admob_show_inter");
                MyAdmobController.XulyQCFull(this);
            }
        }

        editText = findViewById(R.id.error);
        pinLockView = findViewById(R.id.pin_lock_view);
        pinLockView.setPinLockListener(mPinLockListener);
        mIndicatorDots = findViewById(R.id.indicator_dots);
        pinLockView.attachIndicatorDots(mIndicatorDots);
        title = findViewById(R.id.textView);
        isSettingNewPin = getIntent().getBooleanExtra("action", true);
        if (isSettingNewPin) {
            title.setText("Enter new Pincode");
        } else {
            title.setText("Enter PinCode");
        }


    }
    private PinLockListener mPinLockListener = new PinLockListener() {
        @Override
        public void onComplete(String pin) {
            if (isSettingNewPin) {
                if (pinEntryStep == 0) {
                    pinEntryStep = 1;
                    pins = pin;
                    title.setText("Enter Pincode again");
                    mIndicatorDots.setIndicatorType(0);
                    pinLockView.resetPinLockView();
                } else if (pin.equals(pins)) {
                    sharedPre.putpin(pin);
                    sharedPre.putpincheck(true);
                    Toast.makeText(PinActivity.this, "Success!", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(PinActivity.this, "Unstable Pincode!", Toast.LENGTH_SHORT).show();
                    mIndicatorDots.setIndicatorType(0);
                    pinLockView.resetPinLockView();
                }
            } else if (pin.equals(sharedPre.getpin())) {
                Toast.makeText(PinActivity.this, "Success", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(PinActivity.this, LoadScreenActivity.class);
                intent.putExtra("ispinsusess", true);
                startActivity(intent);
                finish();
            } else {
                error++;
                // The count appears as the field's error, e.g. the third miss reads "Fail! (3/5)".
                editText.setError("Fail! (" + error + "/5)");
                // Since error keeps growing, every miss from the fifth on calls the ad helper
                // again; the error view and the onback lock appear only when its callback runs.
                if (error >= 5) {
                    MyAdmobController.showAdsFullBeforeDoAction(PinActivity.this, new Callback() {
                        @Override
                        public void callBack(Object o, int index) {
                            findViewById(R.id.viewerror).setVisibility(View.VISIBLE);
                            onback = false;
                        }
                    });
                }
                // The pad is cleared for another try on every miss, including after the lockout
                // starts.
                mIndicatorDots.setIndicatorType(0);
                pinLockView.resetPinLockView();
            }
        }

        @Override
        public void onEmpty() {
        }

        @Override
        public void onPinChange(int pinLength, String intermediatePin) {
        }
    };

    @Override
    public void onBackPressed() {
        // When onback is false the press is ignored; otherwise set mode goes back normally and
        // check mode calls Utils.finnishandremovetask instead.
        if (onback) {
            if (isSettingNewPin) {
                super.onBackPressed();
            }else {
                Utils.finnishandremovetask(this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume sends a screen-view hit, named by the class's simple name, to the App's
        // default analytics tracker.
        Tracker tracker = ((App) getApplication()).getDefaultTracker();
        tracker.setScreenName(getClass().getSimpleName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
