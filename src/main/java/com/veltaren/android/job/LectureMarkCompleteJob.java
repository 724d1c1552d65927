/*
 * Queued job that posts a lecture's completed flag; it needs network, runs at SYNC priority, and
 * is retried on any failure except an HTTP 405 answer.
 */
package com.veltaren.android.job;

import com.veltaren.android.client.UdemyAPI;
import com.veltaren.android.dao.model.Lecture;

import javax.inject.Inject;

public class LectureMarkCompleteJob extends UdemyBaseJob {

    /**
     * transient keeps the client out of the serialized job; the job manager's injector fills it.
     */
    @Inject
    transient UdemyAPI.UdemyAPIClient udemyApi;

    private final Lecture lecture;
    private final boolean completed;

    public LectureMarkCompleteJob(Lecture lecture, boolean completed) {
        super(true);
        this.lecture = lecture;
        this.completed = completed;
    }

    @Override
    public Priority getPriority() {
        return Priority.SYNC;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        // The Response is not examined; only a thrown error decides whether the job reruns.
        udemyApi.postLectureProgress(lecture.getId(), completed);
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return !isNotAuth405Exception(throwable);
    }

    @Override
    protected void onCancel() {
    }
}
