/*
 * Dagger module that supplies the app's shared services: the application, the REST client, the
 * event bus, the job executor and the SQLite course store. Each provider except the application
 * one is @Singleton, so every class the graph injects gets the same instance of those. The injects
 * list names the classes this graph may inject into.
 */
package com.veltaren.android;

import com.veltaren.android.client.UdemyAPI;
import com.veltaren.android.dao.CourseModel;
import com.veltaren.android.job.GetFraudUserJob;
import com.veltaren.android.job.JobExecuter;
import com.veltaren.android.job.LectureMarkCompleteJob;
import com.veltaren.android.job.SendUpdateLoggedInUserJob;
import com.veltaren.android.job.UpdateMyCourses;
import com.veltaren.android.lecture.ArticleLectureFragment;

import dagger.Module;
import dagger.Provides;
import de.greenrobot.event.EventBus;

import javax.inject.Singleton;

@Module(injects = {GetFraudUserJob.class, SendUpdateLoggedInUserJob.class, UpdateMyCourses.class,
        LectureMarkCompleteJob.class, ArticleLectureFragment.class})
public class AppModule {

    private final UdemyApplication application;

    public AppModule(UdemyApplication application) {
        this.application = application;
    }

    @Provides
    UdemyApplication provideApplication() {
        return application;
    }

    @Provides
    @Singleton
    UdemyAPI.UdemyAPIClient provideApiClient() {
        return UdemyAPI.createClient();
    }

    @Provides
    @Singleton
    EventBus provideEventBus() {
        return new EventBus();
    }

    @Provides
    @Singleton
    JobExecuter provideJobExecuter() {
        // The executor takes the application so its job manager can inject jobs through the same
        // graph.
        return new JobExecuter(application);
    }

    @Provides
    @Singleton
    CourseModel provideCourseModel() {
        return new CourseModel(application);
    }
}
