/*
 * Base for the app's queued jobs: each names a Priority that JobExecuter turns into a queue
 * priority, and subclasses can test whether a failure was an HTTP 405 answer.
 */
package com.veltaren.android.job;

import com.path.android.jobqueue.BaseJob;

import retrofit.RetrofitError;

public abstract class UdemyBaseJob extends BaseJob {

    protected UdemyBaseJob(boolean requiresNetwork) {
        super(requiresNetwork);
    }

    protected UdemyBaseJob(boolean requiresNetwork, String groupId) {
        super(requiresNetwork, groupId);
    }

    public abstract Priority getPriority();

    protected boolean isNotAuth405Exception(Throwable throwable) {
        // A network failure has no response, so it never counts as 405.
        return throwable instanceof RetrofitError && ((RetrofitError) throwable).getResponse() != null
                && ((RetrofitError) throwable).getResponse().getStatus() == 405;
    }
}
