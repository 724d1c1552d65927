/*
 * Refreshes the user's course list from the API into the local CourseModel and reports the result
 * on the EventBus. With an empty local list it prefetches a first page of 10 and enables paging
 * when the server total is larger; otherwise it fetches the full list. After saving, it downloads
 * curriculum details for ids queued in the "offline_ready" string set that belong to the user's
 * courses, and writes the remaining ids back. On failure it queues a SYNC-priority copy of itself
 * and posts an unsuccessful update event, except when isNotAuth405Exception matches.
 */
package com.veltaren.android.job;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltaren.android.UdemyApplication;
import com.veltaren.android.client.UdemyAPI;
import com.veltaren.android.client.helper.UdemyAPIConstants;
import com.veltaren.android.dao.CourseModel;
import com.veltaren.android.dao.model.Course;
import com.veltaren.android.dao.model.MyCoursesRequest;
import com.veltaren.android.event.MyCoursesUpdatedEvent;
import com.veltaren.android.event.MyCoursesZeroStateEvent;
import com.veltaren.android.helper.L;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

public class UpdateMyCourses extends LifecycleBoundJob {

    @Inject
    transient UdemyAPI.UdemyAPIClient udemyApi;
    @Inject
    UdemyApplication udemyApplication;
    @Inject
    transient JobExecuter jobExecuter;
    @Inject
    transient EventBus eventBus;
    @Inject
    transient CourseModel courseModel;

    /**
     * Set once in the constructor from the apiCallFailed flag.
     */
    private final Priority priority;

    public UpdateMyCourses() {
        this(false);
    }

    protected UpdateMyCourses(boolean apiCallFailed) {
        super(apiCallFailed, "c");
        // A first run is USER_FACING; the retry created in the failure path passes true and runs
        // at SYNC.
        priority = apiCallFailed ? Priority.SYNC : Priority.USER_FACING;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public void onAdded() {
    }

    @Override
    protected void onSafeRun() throws Exception {
        List<Course> myCourses = null;
        boolean enablePaging = false;
        // The -1 value and paging off are what the failure event carries if the API call throws
        // before these values are assigned.
        int totalCourseCount = -1;

        try {
            long t1 = System.nanoTime();
            List<Course> myCoursesSaved = courseModel.getMyCourses();

            // Example: nothing cached and a server total of 25 gives 10 courses, totalCourseCount
            // 25 and enablePaging true. With a cache, the count is just the list size and paging
            // stays off.
            if (myCoursesSaved.size() == 0) {
                MyCoursesRequest request = udemyApi.prefetchMyCourses(10);
                myCourses = request.getCourses();
                totalCourseCount = request.getPagination().getTotal();
                enablePaging = totalCourseCount > 10;
            } else {
                MyCoursesRequest request = udemyApi.getMyCourses();
                myCourses = request.getCourses();
                totalCourseCount = myCourses.size();
            }

            // The check comes after the request, so a token cleared while it ran still prevents
            // any write or event.
            if (StringUtils.isBlank(UdemyAPIConstants.bearerToken)) {
                // User logged out, do not update
                return;
            }

            // An empty result writes nothing, so the stored courses stay as they were and only the
            // zero-state event is posted.
            if(myCourses.size() == 0){
                eventBus.post(new MyCoursesZeroStateEvent());
            } else {
                // t1 to t2 covers the cache read plus the API call; t2 to t3 covers the model
                // write.
                long t2 = System.nanoTime();
                L.d("PERF api call took %.4f ms", (t2 - t1) / 1e6);
                // A final local lets the anonymous Runnable capture the list.
                final List<Course> list = myCourses;
                runSyncDbBlock(new Runnable() {
                    @Override
                    public void run() {
                        courseModel.setMyCourses(list);
                    }
                });
                long t3 = System.nanoTime();
                L.d("PERF writing to disk took %.4f ms", (t3 - t2) / 1e6);

                // offline readiness
                SharedPreferences sharedPreferences = udemyApplication.getSharedPreferences(
                        "UserInfo", Context.MODE_PRIVATE);
                try {
                    if (sharedPreferences.contains(
                            "com.veltaren.android.sa.buildYourFirstWebsit.offline_ready")) {

                        // create a set of userCourseIds (as strings)
                        Set<String> userCourseIds = new HashSet<>();
                        for (Course course : myCourses) {
                            // Ids are turned into strings because the preference set stores
                            // strings.
                            userCourseIds.add(course.getId().toString());
                        }

                        // match ids of offline ready courses
                        Set<String> courseIdsToDownload = sharedPreferences.getStringSet(
                                "com.veltaren.android.sa.buildYourFirstWebsit.offline_ready", null);
                        // Removing a missing or empty set makes the contains check fail on later
                        // runs, so this block is skipped.
                        if (courseIdsToDownload == null || courseIdsToDownload.size() <= 0) {
                            sharedPreferences.edit().remove(
                                    "com.veltaren.android.sa.buildYourFirstWebsit.offline_ready").commit();
                        } else {
                            // The set returned by getStringSet must not be modified, so the
                            // iterator removals act on this copy.
                            courseIdsToDownload = new HashSet<>(courseIdsToDownload);
                            final List<Course> offlineReadyCourses = new ArrayList<>();
                            // download and save offline ready courses that are in My Courses.
                            for (Iterator<String> i = courseIdsToDownload.iterator(); i.hasNext(); ) {
                                String courseIdDownload = i.next();
                                // Each matching id costs one getCourseDetails call, and an
                                // exception from any call goes to the inner catch, which drops the
                                // whole set. Ids not in the user's courses stay queued for a later
                                // run.
                                if (userCourseIds.contains(courseIdDownload)) {
                                    Course courseToDownload = udemyApi.getCourseDetails(
                                            Long.valueOf(courseIdDownload));
                                    offlineReadyCourses.add(courseToDownload);
                                    // Removes from the copy, which is written back below.
                                    i.remove();
                                }
                            }

                            if (offlineReadyCourses.size() > 0) {
                                runSyncDbBlock(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (Course offlineReadyCourse : offlineReadyCourses) {
                                            courseModel.setCourseWithCurriculum(
                                                    offlineReadyCourse);
                                        }
                                    }
                                });
                            }

                            // save the offline-ready ids that have been left in the set
                            if (courseIdsToDownload.size() > 0) {
                                // Example: the stored set {5, 7, 9} with user courses {5, 9}
                                // downloads 5 and 9 and writes back {7}.
                                sharedPreferences.edit().putStringSet(
                                        "com.veltaren.android.sa.buildYourFirstWebsit.offline_ready",
                                        courseIdsToDownload)
                                        .commit();
                            } else {
                                sharedPreferences.edit().remove(
                                        "com.veltaren.android.sa.buildYourFirstWebsit.offline_ready").commit();
                            }
                        }
                    }
                } catch (Throwable t) {
                    // This inner catch keeps offline-sync errors away from the outer one, so the
                    // success event is still posted and no retry is queued.
                    L.e(t);
                    // drop the stored set on any failure
                    sharedPreferences.edit().remove(
                            "com.veltaren.android.sa.buildYourFirstWebsit.offline_ready").commit();
                }

                //success
                eventBus.post(new MyCoursesUpdatedEvent(true, enablePaging, totalCourseCount));
            }

        } catch (Throwable t) {
            L.e(t);
            if (!isNotAuth405Exception(t)) {
                // The retry is built with apiCallFailed true, so it runs at SYNC priority.
                jobExecuter.addJob(new UpdateMyCourses(true));
                eventBus.post(new MyCoursesUpdatedEvent(false, enablePaging, totalCourseCount));
            }
        }
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return !isNotAuth405Exception(throwable);
    }

    @Override
    protected void onCancel() {
    }
}
