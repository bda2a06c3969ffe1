/*
 * Shows one image file full screen from a path passed as argument, with a toggleable panel giving
 * the file's name, size and path. newInstance stores the path in the arguments, onCreate reads it
 * back, and onViewCreated loads the image with Glide, fills the panel and builds the two animators
 * that showInfo alternates between. Tapping the image leaves the screen through the activity's
 * back handling.
 */
package tools.social.messengerapps.LanChat.fragments;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Objects;

import tools.social.messengerapps.LanChat.base.BaseFragment;
import tools.social.messengerapps.LanChat.utils.FileUtils;
import tools.social.messengerapps.R;

/**
 * to view image full screen
 */
public class ImageFragment extends BaseFragment {

    private static final String ARG_PATH = "path";

    ImageView imageView;

    ImageButton infoButton; // view info of image

    View infoView; // show root path, file size & file name

    /**
     * Starts false, so the first showInfo call slides the panel in and the second slides it out.
     */
    private boolean showInfo;

    private String path;

    private Animator slideInAnimator;
    private Animator slideOutAnimator;


    /**
     * The path travels in the argument bundle so onCreate can read it back.
     */
    public static ImageFragment newInstance(String path) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        fragment.setArguments(args);
        return fragment;
    }

    public void exit() {
        Objects.requireNonNull(getActivity()).onBackPressed();
    }

    public void showInfo() {
        showInfo = !showInfo;
        if (showInfo) {
            slideInAnimator.start();
        } else {
            slideOutAnimator.start();
        }
    }

    /**
     * Entering and leaving use this screen's own animations whatever transit the transaction
     * requests.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // overwrite default animation
        if (enter) {
            return AnimationUtils.loadAnimation(getContext(), R.anim.anim_in);
        } else {
            return AnimationUtils.loadAnimation(getContext(), R.anim.anim_out);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // path is set only when arguments are present, as newInstance provides.
        if (getArguments() != null) {
            path = getArguments().getString(ARG_PATH);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imageView = view.findViewById(R.id.image);
        infoButton = view.findViewById(R.id.info_button);
        infoView = view.findViewById(R.id.part_info);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfo();
            }
        });

        Glide.with(this).load(path).into(imageView);

        TextView fileNameTv = infoView.findViewById(R.id.file_name);
        TextView fileSizeTv = infoView.findViewById(R.id.file_size);
        TextView filePathTv = infoView.findViewById(R.id.file_path);

        // Name and size come from the file on disk, the size formatted by FileUtils; the path line
        // shows the argument string as given.
        File file = new File(path);
        fileNameTv.setText(file.getName());
        fileSizeTv.setText(FileUtils.getPrettyLength(file));
        filePathTv.setText(path);

        slideInAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.slide_fade_in);
        // The panel becomes visible as the slide-in starts, so the animation can be seen, and is
        // hidden only when the slide-out ends, so it stays on screen until the fade completes.
        slideInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                infoView.setVisibility(View.VISIBLE);
            }
        });
        // Animators loaded from resources act on no view until setTarget binds them to the panel.
        slideInAnimator.setTarget(infoView);

        slideOutAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.slide_fade_out);
        slideOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                infoView.setVisibility(View.GONE);
            }
        });
        slideOutAnimator.setTarget(infoView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_image;
    }
}
