/*
 * PIN screen for one app, which newInstance passes in as a Parcelable. From the app's stored PIN
 * and lock flag, checkAppSql picks one of three modes. The mode sets the title and decides what a
 * completed PIN does: set a new PIN entered twice, or, given the right PIN, turn the lock on or
 * off in the applock table. Each success closes the screen through the activity's back action. On
 * destroy the activity's pinFinnish and onPinFinnishMain callbacks are told, so listening screens
 * can re-read the table.
 */
package tools.social.messengerapps.fragment;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;

import tools.social.messengerapps.R;
import tools.social.messengerapps.model.AppLock;

@SuppressLint("ValidFragment")
public class PinLockFragment extends BaseFragment {
    private IndicatorDots mIndicatorDots;
    private PinLockView pinLockView;
    private ImageView iconapp;
    private TextView title;

    /**
     * 0 means no PIN yet, 1 means a PIN is set but the lock is off, and 2 means a PIN is set and
     * the lock is on. initPin sets it once from checkAppSql.
     */
    private int lockState = 0;
    private AppLock app;
    /**
     * Used only in mode 0: it is 0 until the first PIN is entered and 1 after that, and pin0 holds
     * that first PIN.
     */
    int firstPinEntered = 0;
    String pin0;

    private PinLockListener mPinLockListener = new PinLockListener() {
        @Override
        public void onComplete(String pin) {

            switch (lockState) {

                case 0:
                    // First entry: keep it and ask for the same PIN again.
                    if (firstPinEntered == 0) {
                        firstPinEntered = 1;
                        pin0 = pin;
                        title.setText("Enter Pincode again");
                        mIndicatorDots.setIndicatorType(0);
                        pinLockView.resetPinLockView();
                    } else {
                        // On a mismatch only a toast is shown. firstPinEntered stays 1 and pin0 is
                        // kept, so the next entry is compared with the first PIN again.
                        if (pin.equals(pin0)) {
                            ContentValues cv = new ContentValues();
                            cv.put("name", app.getAppName());
                            cv.put("appid", app.getAppid());
                            cv.put("timeopen", 0);
                            // Stored as the text true; the list screen reads it back with
                            // Boolean.parseBoolean.
                            cv.put("islock", String.valueOf(true));
                            cv.put("pin", pin);

                            // Inserts a new row with the lock on and an open count of 0, so a
                            // newly set PIN locks the app at once.
                            db.insert("applock", null, cv);

                            Toast.makeText(activity, "Success!", Toast.LENGTH_SHORT).show();
                            activity.onBackPressed();
                        } else {
                            Toast.makeText(activity, "Unstable Pincode!", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case 1:
                    // A wrong PIN in modes 1 and 2 does nothing, and the user stays on the screen
                    // to try again.
                    if (app.getPass().equals(pin)) {
                        Toast.makeText(activity, app.getAppName() + " enable lock!", Toast.LENGTH_SHORT).show();
                        db.execSQL("UPDATE applock SET islock = 'true' where appid = ?", new Object[]{app.getAppid()});
                        activity.onBackPressed();
                    }
                    break;
                case 2:
                    if (app.getPass().equals(pin)) {
                        Toast.makeText(activity, app.getAppName() + " disable lock!", Toast.LENGTH_SHORT).show();
                        db.execSQL("UPDATE applock SET islock = 'false' where appid = ?", new Object[]{app.getAppid()});
                        activity.onBackPressed();
                    }
                    break;
            }
        }

        @Override
        public void onEmpty() {

        }

        @Override
        public void onPinChange(int pinLength, String intermediatePin) {

        }
    };

    /**
     * The app travels in the arguments bundle, and onViewCreated reads it back under the same
     * "app" key.
     */
    public static PinLockFragment newInstance(AppLock app) {
        PinLockFragment fragment = new PinLockFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("app", app);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            app = getArguments().getParcelable("app");
        }
        initback();
        initPin();
    }

    private void initPin() {


        iconapp = getView().findViewById(R.id.img2);
        pinLockView = getView().findViewById(R.id.pin_lock_view);
        pinLockView.setPinLockListener(mPinLockListener);

        mIndicatorDots = getView().findViewById(R.id.indicator_dots);
        pinLockView.attachIndicatorDots(mIndicatorDots);

        title = getView().findViewById(R.id.textView);
        lockState = checkAppSql();
        Log.d("PinLock", String.valueOf(lockState));
        if (lockState == 0) {
            title.setText("Enter new Pincode");
        } else if (lockState == 1) {
            title.setText("Enable " + app.getAppName() + " PinCode");
        } else {
            title.setText("Disable " + app.getAppName() + " PinCode");
        }
        iconapp.setImageDrawable(app.getIcon());
    }

    private int checkAppSql() {
        // A PIN counts as set only when it has at least two characters; null, empty or
        // one-character PINs give mode 0. For example, a PIN of 1234 with the lock on gives 2, and
        // with the lock off gives 1.
        if (app.getPass() != null && app.getPass().length() > 1) {
            if (app.getLock()) return 2;
            else return 1;
        } else {
            return 0;
        }
    }

    private void initback() {
        getView().findViewById(R.id.back).setOnClickListener(view -> activity.onBackPressed());
    }

    @Override
    public void onDestroy() {
        // super.onDestroy closes this fragment's db first, so the callbacks below run afterwards
        // and must use their own connection.
        super.onDestroy();
        if (activity.pinFinnish != null) {
            activity.pinFinnish.onFragmentPinLockFinnish();
        }
        if (activity.onPinFinnishMain != null) {
            activity.onPinFinnishMain.onFragmentPinLockFinnish();
        }
    }

    @Override
    public int getLayoutid() {
        return R.layout.pin_fragment;
    }
}
