/*
 * Hosts one lecture: on first creation it builds the fragment for the intent's lecture and adds it
 * as the content view; on recreation the fragment manager restores the old fragment, so none is
 * added twice.
 */
package com.veltaren.android.lecture;

import android.app.Activity;
import android.os.Bundle;

import com.veltaren.android.dao.model.Lecture;

public class LectureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, LectureFragmentFactory.newFragment(this,
                    (Lecture) getIntent().getSerializableExtra(LectureFragmentFactory.LECTURE))).commit();
        }
    }
}
