/*
 * Builds a welcome screen entirely in code: an asset image, a title, a body text, a banner ad and
 * a small clickable navigation label, arranged in a ConstraintLayout. setResource must be called
 * before the view is created, because onCreateView only reads the fields it sets. Each child gets
 * a fixed numeric id so that a ConstraintSet can link the views into one vertical column. The
 * banner is created and loaded while the view is built, and destroyed in onDestroyView.
 */
package ad.view;

import ad.Config;
import ad.Util;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class WelcomeViewFragment extends Fragment {
    /**
     * Ids passed to setId on the created views; the ConstraintSet connections find views by these
     * values, so each one must be distinct within this layout.
     */
    public final int CONTAINER = 1;
    public final int IMAGE_VIEW = 3;
    public final int TEXT_VIEW1 = 4;
    public final int TEXT_VIEW2 = 5;
    public final int BOTTOM_AD_VIEW = 6;
    public final int TEXT_NAVIGATION = 7;

    /**
     * Set by setResource and read only in onCreateView, so a value changed after the view exists
     * does not show until the view is rebuilt.
     */
    private String imagePath;
    private String titleText;
    private String bodyText;
    private String navigationText;
    private View.OnClickListener navigationListener;
    /**
     * Kept as a field so onDestroyView can release the banner that onCreateView created.
     */
    private AdView bottomAdView;

    public void setResource(
            String imagePath,
            String titleText,
            String bodyText,
            String navigationText,
            View.OnClickListener navigationListener
    ) {
        this.imagePath = imagePath;
        this.titleText = titleText;
        this.bodyText = bodyText;
        this.navigationText = navigationText;
        this.navigationListener = navigationListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();

        ConstraintLayout.LayoutParams p;

        ConstraintLayout containerLayout = new ConstraintLayout(context);
        containerLayout.setId(CONTAINER);
        p = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        containerLayout.setLayoutParams(p);

        ImageView imageView = new ImageView(context);
        imageView.setId(IMAGE_VIEW);
        // Sizes and margins are given in dp and converted to pixels for the current screen, so the
        // image row is 153 dp high with a 16 dp gap above it.
        p = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dpiToPixels(context, 153));
        p.topMargin = Util.dpiToPixels(context, 16);
        Util.setImageViewDrawableFromAsset(context, imageView, imagePath);
        containerLayout.addView(imageView, p);

        TextView textView1 = new TextView(context);
        textView1.setId(TEXT_VIEW1);
        textView1.setText(titleText);
        textView1.setGravity(Gravity.CENTER_HORIZONTAL);
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        p = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dpiToPixels(context, 41));
        p.topMargin = Util.dpiToPixels(context, 8);
        containerLayout.addView(textView1, p);

        TextView textView2 = new TextView(context);
        textView2.setId(TEXT_VIEW2);
        textView2.setText(bodyText);
        textView2.setGravity(Gravity.CENTER_HORIZONTAL);
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        // A height of 0 is MATCH_CONSTRAINT in ConstraintLayout, so the height comes from
        // constraints rather than content: its top and bottom are connected below.
        p = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        p.topMargin = Util.dpiToPixels(context, 8);
        p.bottomMargin = Util.dpiToPixels(context, 8);
        containerLayout.addView(textView2, p);

        FrameLayout bottomAdLayout = new FrameLayout(context);
        bottomAdLayout.setId(BOTTOM_AD_VIEW);
        // The ad wrapper is as tall as its content, so the banner's height decides how much room
        // is left for the body text.
        p = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p.bottomMargin = Util.dpiToPixels(context, 8);
        containerLayout.addView(bottomAdLayout, p);

        bottomAdView = new AdView(context);
        // SMART_BANNER lets the ad library choose the banner height from the screen size, and the
        // banner spans the full width.
        bottomAdView.setAdSize(AdSize.SMART_BANNER);
        bottomAdView.setAdUnitId(Config.getAdUnitId("admob", "welcome_ad_bottom"));
        bottomAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
        });
        bottomAdLayout.addView(bottomAdView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        AdRequest adRequest = new AdRequest.Builder().build();
        // The request is sent while the view is still being built, with no extra targeting set on
        // the builder.
        bottomAdView.loadAd(adRequest);

        TextView navigationTextView = new TextView(context);
        navigationTextView.setId(TEXT_NAVIGATION);
        navigationTextView.setText(navigationText);
        navigationTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        navigationTextView.setOnClickListener(navigationListener);
        p = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p.bottomMargin = Util.dpiToPixels(context, 8);
        p.rightMargin = Util.dpiToPixels(context, 12);
        containerLayout.addView(navigationTextView, p);

        ConstraintSet constraintSet = new ConstraintSet();

        // clone copies each child's current layout parameters, including the sizes and margins set
        // above, so applyTo keeps them while adding the connections below.
        constraintSet.clone(containerLayout);

        // The chain runs top to bottom: image, title, body, navigation label, ad. The image and
        // title keep their fixed heights, so the body's 0 height takes whatever space lies between
        // the title and the label.
        constraintSet.connect(IMAGE_VIEW, ConstraintSet.TOP, containerLayout.getId(), ConstraintSet.TOP);

        constraintSet.connect(TEXT_VIEW1, ConstraintSet.TOP, IMAGE_VIEW, ConstraintSet.BOTTOM);

        constraintSet.connect(TEXT_VIEW2, ConstraintSet.TOP, TEXT_VIEW1, ConstraintSet.BOTTOM);
        constraintSet.connect(TEXT_VIEW2, ConstraintSet.BOTTOM, TEXT_NAVIGATION, ConstraintSet.TOP);

        // The ad has only a bottom connection, so it sits against the container's bottom edge and
        // everything above it stacks from there.
        constraintSet.connect(BOTTOM_AD_VIEW, ConstraintSet.BOTTOM, containerLayout.getId(), ConstraintSet.BOTTOM);

        constraintSet.connect(TEXT_NAVIGATION, ConstraintSet.BOTTOM, BOTTOM_AD_VIEW, ConstraintSet.TOP);
        // The label's end lines up with the ad's end, inset by its 12 dp right margin. It has no
        // start connection, so it stays on that edge.
        constraintSet.connect(TEXT_NAVIGATION, ConstraintSet.END, BOTTOM_AD_VIEW, ConstraintSet.END);

        constraintSet.applyTo(containerLayout);

        return containerLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the banner's resources once its view is gone; a later onCreateView creates a
        // new one.
        bottomAdView.destroy();
    }
}
