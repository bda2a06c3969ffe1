/*
 * Shows a full-screen privacy consent screen built in code. A logo sits at the top, a large start
 * button is anchored to the bottom, and a localized HTML declaration with tappable links sits
 * under the button. Tapping the button sets result code 1 and closes the screen; leaving any other
 * way, such as Back, leaves the default canceled result. The views get fixed ids, and a
 * ConstraintSet positions them by those ids.
 */
package ad.activity;

import ad.Config;
import ad.Util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * 隐私协议页
 */
public class PrivacyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Config must be initialised before createLayout reads the "privacy" settings, the
        // background colour and the language strings.
        Config.init(this);
        setContentView(createLayout());
    }

    private View createLayout() {
        JSONObject settings = Config.getJSONObject("privacy");

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,ConstraintLayout.LayoutParams.MATCH_PARENT);
        ConstraintLayout constrainLayout = new ConstraintLayout(this);
        constrainLayout.setId(1);
        constrainLayout.setLayoutParams(layoutParams);
        constrainLayout.setBackgroundColor(Color.parseColor(Config.getString("background-color")));
        {
            ImageView icon = new ImageView(this);
            icon.setId(2);
            icon.setMinimumWidth(Util.dpiToPixels(this,150));
            icon.setMinimumHeight(Util.dpiToPixels(this,150));
            icon.setScaleType(ImageView.ScaleType.FIT_XY);
            Util.setImageViewDrawableFromAsset(this,icon,settings.optString("logo"));
            ConstraintLayout.LayoutParams lps = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            lps.topMargin = Util.dpiToPixels(this,100);
            constrainLayout.addView(icon,lps);
        }

        {
            Button button = new Button(this);
            button.setId(3);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
            button.setTypeface(null, Typeface.BOLD);
            button.setText(Config.lang("privacy_start"));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Result 1 is the value SplashActivity.onActivityResult checks for request 1.
                    // Any other result makes that activity finish instead of going on to the
                    // splash.
                    setResult(1);
                    finish();
                }
            });
            // The button has a fixed size of 319 x 58 dp, converted to pixels. The 64 dp bottom
            // margin takes effect because the button's bottom is connected to the parent's bottom
            // below.
            ConstraintLayout.LayoutParams lps = new ConstraintLayout.LayoutParams(Util.dpiToPixels(this,319), Util.dpiToPixels(this,58));
            lps.bottomMargin = Util.dpiToPixels(this,64);
            constrainLayout.addView(button,lps);
        }

        {
            TextView declaration = new TextView(this);
            declaration.setId(4);
            declaration.setTextColor(Color.parseColor("#CCCCCC"));
            // The string is parsed as HTML. LinkMovementMethod makes links in the resulting text
            // respond to taps, so they can be followed from this screen.
            declaration.setText(Html.fromHtml(Config.lang("privacy_declare")));
            declaration.setClickable(true);
            declaration.setMovementMethod(LinkMovementMethod.getInstance());
            ConstraintLayout.LayoutParams lps = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            lps.topMargin = Util.dpiToPixels(this,12);
            constrainLayout.addView(declaration,lps);
        }


        ConstraintSet cs = new ConstraintSet();
        // clone must run after all three addView calls. Id 2 is centred at the top, id 3 is
        // centred at the bottom, and id 4 is centred on the button and placed 12 dp under it.
        cs.clone(constrainLayout);
        cs.connect(2,ConstraintSet.START,1,ConstraintSet.START);
        cs.connect(2,ConstraintSet.END,1,ConstraintSet.END);
        cs.connect(2,ConstraintSet.TOP,1,ConstraintSet.TOP);
        cs.connect(3,ConstraintSet.START,1,ConstraintSet.START);
        cs.connect(3,ConstraintSet.END,1,ConstraintSet.END);
        cs.connect(3,ConstraintSet.BOTTOM,1,ConstraintSet.BOTTOM);
        cs.connect(4,ConstraintSet.START,3,ConstraintSet.START);
        cs.connect(4,ConstraintSet.END,3,ConstraintSet.END);
        cs.connect(4,ConstraintSet.TOP,3,ConstraintSet.BOTTOM);
        cs.applyTo(constrainLayout);

        return constrainLayout;
    }
}
