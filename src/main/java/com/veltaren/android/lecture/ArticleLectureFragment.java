/*
 * Shows an "Article" lecture by loading its HTML body into a WebView, registering itself with
 * LectureFragmentFactory when the class is initialized. initializeAsset finds and sets up the
 * WebView, addAsset fills it once, orientation changes resize it, and destroyAsset tears it down.
 * The playback hooks do nothing: it always reports playing at position 0. Each progress query
 * queues a job that marks the lecture complete.
 */
package com.veltaren.android.lecture;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.veltaren.android.R;
import com.veltaren.android.helper.L;
import com.veltaren.android.job.LectureMarkCompleteJob;
import com.veltaren.android.util.GenericWebViewClient;

import org.apache.commons.lang3.StringUtils;

public class ArticleLectureFragment extends BaseLectureFragment {

    static {
        // Runs once, when the class is first initialized.
        LectureFragmentFactory.registerAssetView("Article", ArticleLectureFragment.class);
    }

    WebView webView;

    public ArticleLectureFragment() {
    }

    @Override
    int getContentLayoutId() {
        return R.layout.asset_article_view;
    }

    @Override
    void onAssetViewCreated(View view, Bundle savedInstanceState) {
        initializeAsset();
    }

    @Override
    public boolean isAssetPlaying() {
        return true;
    }

    @Override
    public int getAssetPosition() {
        return 0;
    }

    @Override
    public void initializeAsset() {
        // addAsset, orientationUpdated and destroyAsset all use webView, so this method must run
        // before them.
        webView = mAssetViewGroup.findViewById(R.id.assetArticleWebView);
        webView.setWebViewClient(new GenericWebViewClient());
        webView.setLayoutParams(getAssetContainerLayoutParams(webView));
        webView.getSettings().setAllowFileAccess(true);
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Releasing a tap while the saved orientation is landscape (portrait if none is
                // saved) and the action bar is hidden shows the lecture title again. Returning
                // false leaves the touch to the WebView for scrolling and links.
                if (event.getAction() == MotionEvent.ACTION_UP
                        && getUserSharedPreferences().getInt(
                        "com.veltaren.android.sa.buildYourFirstWebsit.user.lecture_orientation",
                        Configuration.ORIENTATION_PORTRAIT) == Configuration.ORIENTATION_LANDSCAPE
                        && mLectureActionBarBg.getVisibility() == View.GONE) {

                    showLandscapeLectureTitle();
                }
                return false;
            }
        });
    }

    @Override
    public void addAsset() {
        // isAssetPrepared makes the content load only once. It is set even when loading threw, so
        // a failed load is not retried.
        if (mLecture != null && webView != null && !isAssetPrepared) {
            try {
                String articleHtml = mLecture.getAsset().getArticleBodyHTML();
                if (StringUtils.isBlank(articleHtml)) {
                    articleHtml = getString(R.string.no_content_for_article);
                }

                // The style prefix caps images at 90% of the width, and the null base URL gives
                // the HTML no origin for relative links.
                webView.loadDataWithBaseURL(null,
                                "<style>img { max-width:90%; }</style>" +
                                        articleHtml,
                        "text/html", "utf-8", null);
            } catch (Throwable ex) {
                L.e(ex);
            }

            isAssetPrepared = true;
        }
    }

    @Override
    public void startAsset() {

    }

    @Override
    public void stopAsset() {

    }

    @Override
    public void releaseAsset() {

    }

    @Override
    public void destroyAsset() {
        // Detaches the WebView from its parent and clears its client before destroy, so it
        // receives no further callbacks.
        mAssetViewGroup.removeView(webView);
        webView.setWebViewClient(null);
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    void orientationUpdated(int orientation) {
        webView.setLayoutParams(getAssetContainerLayoutParams(webView));
    }

    @Override
    ProgressResponse getCurrentProgress() {
        // Every call queues a new LectureMarkCompleteJob, so each progress query marks the article
        // complete again.
        jobExecuter.addJob(new LectureMarkCompleteJob(mLecture, true));
        return new ProgressResponse(false,
                1,
                1);
    }
}
