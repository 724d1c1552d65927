/*
 * Maps asset types to the fragment classes that show them and builds the fragment for a lecture.
 * The static block loads ArticleLectureFragment so its type is in the map before newFragment first
 * runs.
 */
package com.veltaren.android.lecture;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

import com.veltaren.android.dao.model.Lecture;

import java.util.HashMap;
import java.util.Map;

public class LectureFragmentFactory {

    static final String LECTURE = "lecture";

    private static final Map<String, Class> ASSET_VIEWS = new HashMap<>();

    static {
        try {
            // Loading a fragment class registers it.
            Class.forName(ArticleLectureFragment.class.getName());
        } catch (ClassNotFoundException e) {
            // A failed load fails class initialization, so each later use of this factory throws
            // NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
    }

    public static void registerAssetView(String assetType, Class fragmentClass) {
        ASSET_VIEWS.put(assetType, fragmentClass);
    }

    public static Fragment newFragment(Context context, Lecture lecture) {
        Bundle args = new Bundle();
        args.putSerializable(LECTURE, lecture);
        // An asset type with no registered class gives null from the map and a
        // NullPointerException here, as does a lecture without an asset.
        return Fragment.instantiate(context, ASSET_VIEWS.get(lecture.getAsset().getAssetType()).getName(), args);
    }
}
