/*
 * Loads a web app's link, passed as a serialized App in the arguments, into a WebView with
 * JavaScript and DOM storage on. A back listener is registered on the host activity while the view
 * exists and removed in onDestroyView.
 */
package tools.social.messengerapps.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tools.social.messengerapps.R;
import tools.social.messengerapps.model.App;

/**
 * Shows a web app's link in a WebView. While it is the top screen, Back goes back in the page history first.
 */
public class WebFragment extends BaseFragment {
    private static final String KEY_APP = "app";
    private WebView webView;

    /**
     * Use this factory rather than the constructor; onViewCreated reads the App back from these
     * arguments and fails without them.
     */
    public static WebFragment newInstance(App app) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_APP, app);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        App app = (App) getArguments().getSerializable(KEY_APP);
        webView = view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link clicks inside this WebView instead of handing them to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(app.getLink());
        activity.setOnBackListen(onCanBack -> {
            // Back is consumed only when this fragment is the one in R.id.main and the page has
            // history; onWebViewCanback is called only after stepping back a page.
            if (activity.getSupportFragmentManager().findFragmentById(R.id.main) == this && webView.canGoBack()) {
                webView.goBack();
                onCanBack.onWebViewCanback();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Cleared before the WebView is destroyed so a later Back press cannot reach a destroyed
        // view.
        activity.setOnBackListen(null);
        webView.destroy();
        super.onDestroyView();
    }

    @Override
    public int getLayoutid() {
        return R.layout.fragment_web;
    }
}
