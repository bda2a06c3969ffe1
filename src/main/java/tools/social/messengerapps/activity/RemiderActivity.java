/*
 * Shows a non-cancelable dialog telling the user how many minutes they have spent in an app. The
 * package name comes from extra "data" and the minutes from extra "time" (0 if absent). The close
 * button dismisses the dialog, and the dismiss listener then finishes the activity, so the
 * activity lives only as long as the dialog.
 */
package tools.social.messengerapps.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import tools.social.messengerapps.R;

public class RemiderActivity extends AppCompatActivity {

    private String appname;
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appname = getIntent().getStringExtra("data");

        final Dialog dialog = new Dialog(this,R.style.Translucent);
        dialog.setContentView(R.layout.dialog_reminder);
        dialog.setCancelable(false);
        String message = "You have used "+getAppName()+" for "+getIntent().getIntExtra("time",0)+" minutes.\nPlease consider turn it off & spend time for real life activity.";
        ((TextView)dialog.findViewById(R.id.tv1)).setText(message);
        dialog.findViewById(R.id.btnClose).setOnClickListener(view -> dialog.dismiss());
        dialog.show();
        dialog.setOnDismissListener(dialogInterface -> finish());
    }

    /**
     * Looks up the installed app's label for the package name; if the package isn't found, the raw
     * package string is shown instead.
     */
    private String getAppName(){
        String result = null;
        PackageManager packageManager = getApplicationContext().getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = packageManager.getApplicationInfo(appname, 0);
        } catch (PackageManager.NameNotFoundException e) {

        }
        if (ai != null) {
            result = packageManager.getApplicationLabel(ai).toString();
        }else {
            result = appname;
        }
        return result;
    }
}
