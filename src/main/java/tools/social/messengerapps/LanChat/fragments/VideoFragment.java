package tools.social.messengerapps.LanChat.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import tools.social.messengerapps.LanChat.base.BaseFragment;
import tools.social.messengerapps.R;

/**
 * Plays a received video file.
 */
public class VideoFragment extends BaseFragment {

    private static final String ARG_PATH = "path";

    public static VideoFragment newInstance(String path) {
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        VideoView videoView = view.findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(getContext()));
        videoView.setVideoPath(getArguments().getString(ARG_PATH));
        videoView.start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video;
    }
}
