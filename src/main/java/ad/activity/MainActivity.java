/*
 * Ties ads to this activity's lifecycle through Mob. The exit ad is loaded on create and shown on
 * each Back press before normal handling. A resume ad is loaded whenever the activity pauses and
 * shown when it resumes.
 */
package ad.activity;

import ad.Mob;
import ad.admob.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Mob.loadExitAd(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Mob.showExitAd(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Mob.showResumeAd(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mob.loadResumeAd(this);
    }
}
