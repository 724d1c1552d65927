/*
 * Base fragment for one lecture screen whose asset view comes from a subclass. onCreate injects
 * the job executor and reads the lecture from the arguments; onCreateView inflates the shared
 * frame with the title bar, inflates the subclass layout into the asset container, then calls
 * onAssetViewCreated and addAsset. Resume starts the asset, pause stops it and asks for progress,
 * and view destruction destroys it. A configuration change saves the orientation, hides the title
 * bar in landscape and tells the subclass.
 */
package com.veltaren.android.lecture;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veltaren.android.R;
import com.veltaren.android.UdemyApplication;
import com.veltaren.android.dao.model.Lecture;
import com.veltaren.android.job.JobExecuter;

import javax.inject.Inject;

public abstract class BaseLectureFragment extends Fragment {

    @Inject
    JobExecuter jobExecuter;

    Lecture mLecture;
    ViewGroup mAssetViewGroup;
    TextView mLectureActionBarBg;
    boolean isAssetPrepared;

    abstract int getContentLayoutId();

    abstract void onAssetViewCreated(View view, Bundle savedInstanceState);

    public abstract boolean isAssetPlaying();

    public abstract int getAssetPosition();

    public abstract void initializeAsset();

    public abstract void addAsset();

    public abstract void startAsset();

    public abstract void stopAsset();

    public abstract void releaseAsset();

    public abstract void destroyAsset();

    abstract void orientationUpdated(int orientation);

    abstract ProgressResponse getCurrentProgress();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((UdemyApplication) getActivity().getApplication()).inject(this);
        // LectureFragmentFactory.newFragment stores the lecture under this key.
        mLecture = (Lecture) getArguments().getSerializable(LectureFragmentFactory.LECTURE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lecture, container, false);
        mLectureActionBarBg = view.findViewById(R.id.lectureActionBarBg);
        mLectureActionBarBg.setText(mLecture.getTitle());
        mAssetViewGroup = view.findViewById(R.id.assetContainer);
        // attachToRoot true adds the subclass layout straight into the container, so its views
        // exist when onAssetViewCreated runs next.
        inflater.inflate(getContentLayoutId(), mAssetViewGroup, true);
        onAssetViewCreated(view, savedInstanceState);
        addAsset();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        startAsset();
    }

    @Override
    public void onPause() {
        stopAsset();
        getCurrentProgress();
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // orientation is a Configuration constant: 1 for portrait, 2 for landscape.
        getUserSharedPreferences().edit().putInt(
                "com.veltaren.android.sa.buildYourFirstWebsit.user.lecture_orientation", newConfig.orientation)
                .commit();
        // Landscape hides the title bar; showLandscapeLectureTitle can show it again until the
        // next change.
        mLectureActionBarBg.setVisibility(
                newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
        orientationUpdated(newConfig.orientation);
    }

    @Override
    public void onDestroyView() {
        // The asset is destroyed before super.onDestroyView, while the subclass views are still in
        // place.
        destroyAsset();
        super.onDestroyView();
    }

    SharedPreferences getUserSharedPreferences() {
        return getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    /**
     * Asset views fill the FrameLayout container in both directions.
     */
    ViewGroup.LayoutParams getAssetContainerLayoutParams(View assetView) {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    void showLandscapeLectureTitle() {
        mLectureActionBarBg.setVisibility(View.VISIBLE);
    }
}
