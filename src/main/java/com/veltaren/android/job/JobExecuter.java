/*
 * Owns one job-queue manager whose injector is the application's inject, so jobs can be injected
 * by the manager.
 */
package com.veltaren.android.job;

import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;
import com.veltaren.android.UdemyApplication;

public class JobExecuter {

    final JobManager jobManager;

    public JobExecuter(UdemyApplication application) {
        jobManager = new JobManager(application, new Configuration.Builder(application)
                .injector(application::inject).build());
    }

    public long addJob(UdemyBaseJob job) {
        // Earlier enum constants map to higher numbers: with two constants USER_FACING gives 2 and
        // SYNC gives 1.
        return jobManager.addJob(Priority.values().length - job.getPriority().ordinal(), job);
    }
}
