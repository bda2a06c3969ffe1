package tools.social.messengerapps.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import tools.social.messengerapps.R;
import tools.social.messengerapps.utils.SharedPre;

/**
 * The app's own entry: asks for the passcode first when it is on (PinActivity in check mode comes
 * back here with "ispinsusess"), otherwise opens the main screen.
 */
public class LoadScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_screen);
        if (new SharedPre(this).getpincheck() && !getIntent().getBooleanExtra("ispinsusess", false)) {
            startActivity(new Intent(this, PinActivity.class).putExtra("action", false));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
