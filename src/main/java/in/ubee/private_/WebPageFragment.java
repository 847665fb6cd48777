/*
 * Shows a web page in a WebView with a progress bar and forwards the page title to the hosting
 * activity. newInstance puts the URL in the arguments, and onCreateView builds the view tree and
 * starts loading it. The pause, resume and destroy callbacks pass the fragment lifecycle on to the
 * WebView. Back presses step through the page history before the screen closes.
 */
package in.ubee.private_;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

@TargetApi(11)
public class WebPageFragment extends BaseAdFragment {

    private static final String LOG_TAG = LogTags.tagFor(WebPageFragment.class);

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The progress bar is made visible when a page starts loading and hidden when it
            // finishes, by the WebViewClient below.
            final ProgressBar progressBar = new ProgressBar(getActivity());
            webView = new WebView(getActivity());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                @Override
                public void onPageFinished(WebView view, String url) {
                    progressBar.setVisibility(View.GONE);
                }
            });

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    // Each title the page reports replaces the activity's title.
                    getActivity().setTitle(title);
                }
            });

            // Read under the key written by newInstance.
            String pageUrl = getArguments().getString("Url");

            webView.loadUrl(pageUrl);

            FrameLayout root = new FrameLayout(getActivity());
            root.addView(webView);
            // Added after the WebView, so the progress bar is drawn above the page, centered
            // horizontally at the top.
            root.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));

            return root;
        } catch (Throwable exception) {
            reportError(LOG_TAG, exception);
            // reportError has already finished the activity, so no view is returned.
            return null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // webView is only assigned in onCreateView, which may have failed before assigning it.
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        // The WebView, if onCreateView made one, is resumed before the fragment's own resume work.
        if (webView != null) {
            webView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // Setting the field to null after destroy makes later onPause and handleBackPressed
            // calls skip the WebView.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean handleBackPressed() {
        // If the web page has history the back event is handled by
        // navigating to the last page rather than going back on the first screen
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.handleBackPressed();
    }

    /**
     * Arguments are kept in a Bundle so the URL is still there when the system re-creates the
     * fragment.
     */
    public static WebPageFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("Url", url);

        WebPageFragment fragment = new WebPageFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
