/*
 * Shows a full-screen farewell screen built in code, then closes it by itself. The screen has a
 * logo from the "exit" settings and a localized goodbye line centred under it, on the configured
 * background colour. Once onCreate has run, Util.setTimeout calls finish() one second later, so
 * the user never has to tap. Each view gets a fixed integer id, and a ConstraintSet then positions
 * the views by those ids.
 */
package ad.activity;

import ad.Config;
import ad.Util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

public class ExitActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Config must be initialised before createLayout, which reads the "exit" settings, the
        // background colour and the "exit_bye" string from it.
        Config.init(this);
        setContentView(createLayout());

        // The delay is 1000 ms; after it, finish() closes this screen whether or not the user did
        // anything.
        Util.setTimeout(1000L, new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    private View createLayout() {
        JSONObject settings = Config.getJSONObject("exit");

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,ConstraintLayout.LayoutParams.MATCH_PARENT);
        ConstraintLayout constrainLayout = new ConstraintLayout(this);
        // Ids 1, 2 and 3 exist only so the ConstraintSet below can refer to the root, the icon and
        // the text; renumbering one means updating its connect calls.
        constrainLayout.setId(1);
        constrainLayout.setLayoutParams(layoutParams);
        constrainLayout.setBackgroundColor(Color.parseColor(Config.getString("background-color")));
        {
            ImageView icon = new ImageView(this);
            icon.setId(2);
            // The icon is at least 150 dp in both directions. FIT_XY stretches the asset to fill
            // the view bounds, so the image's aspect ratio is not kept.
            icon.setMinimumWidth(Util.dpiToPixels(this,150));
            icon.setMinimumHeight(Util.dpiToPixels(this,150));
            icon.setScaleType(ImageView.ScaleType.FIT_XY);
            Util.setImageViewDrawableFromAsset(this,icon,settings.optString("logo"));
            ConstraintLayout.LayoutParams lps = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            lps.topMargin = Util.dpiToPixels(this,100);
            constrainLayout.addView(icon,lps);
        }

        {
            TextView bye = new TextView(this);
            bye.setId(3);
            bye.setTextColor(Color.parseColor("#CCCCCC"));
            bye.setText(Config.lang("exit_bye"));
            bye.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
            ConstraintLayout.LayoutParams lps = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            lps.topMargin = Util.dpiToPixels(this,16);
            constrainLayout.addView(bye,lps);
        }


        ConstraintSet cs = new ConstraintSet();
        // clone copies the state of the children already added, so both addView calls must come
        // first. The connects centre the icon horizontally at the top, under its 100 dp margin,
        // and centre the text on the icon 16 dp below it.
        cs.clone(constrainLayout);
        cs.connect(2,ConstraintSet.START,1,ConstraintSet.START);
        cs.connect(2,ConstraintSet.END,1,ConstraintSet.END);
        cs.connect(2,ConstraintSet.TOP,1,ConstraintSet.TOP);
        cs.connect(3,ConstraintSet.START,2,ConstraintSet.START);
        cs.connect(3,ConstraintSet.END,2,ConstraintSet.END);
        cs.connect(3,ConstraintSet.TOP,2,ConstraintSet.BOTTOM);
        cs.applyTo(constrainLayout);

        return constrainLayout;
    }
}
