package com.veltaren.android.job;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import apistub.ApiStub;

import com.google.gson.Gson;
import com.path.android.jobqueue.JobStatus;
import com.veltaren.android.R;
import com.veltaren.android.UdemyApplication;
import com.veltaren.android.client.helper.UdemyAPIConstants;
import com.veltaren.android.dao.model.Lecture;
import com.veltaren.android.event.MyCoursesUpdatedEvent;
import com.veltaren.android.event.MyCoursesZeroStateEvent;
import com.veltaren.android.lecture.LectureActivity;

import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private static final String KEY = "com.veltaren.android.sa.buildYourFirstWebsit.";

    public static class Events extends LinkedBlockingQueue<Object> {
        public void onEvent(Object event) {
            add(event);
        }
    }

    private final ApiStub api = new ApiStub();
    private final Events events = new Events();
    private String apiUrl;
    private UpdateMyCourses app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        apiUrl = UdemyAPIConstants.apiBaseUrl = api.start();
        UdemyAPIConstants.bearerToken = "t1";
        api.addUser(1, "ann@example.com", "t1", false);
        UdemyApplication application = (UdemyApplication) RuntimeEnvironment.getApplication();
        prefs = application.getSharedPreferences("UserInfo", 0);
        // A job injected by the app's graph holds the app's own executer, bus and course model.
        app = new UpdateMyCourses();
        application.inject(app);
        app.eventBus.register(events);
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /** Adds the job and waits until the job manager no longer knows it, twice in a row. */
    private void run(UdemyBaseJob job) throws InterruptedException {
        long id = app.jobExecuter.addJob(job);
        long end = System.currentTimeMillis() + 10000;
        for (int unknown = 0; unknown < 2; Thread.sleep(20)) {
            assertTrue(System.currentTimeMillis() < end);
            unknown = app.jobExecuter.jobManager.getJobStatus(id, false) == JobStatus.UNKNOWN ? unknown + 1 : 0;
        }
    }

    @Test
    public void fraudCheckSetsCanBuyFromTheAnswer() throws Exception {
        api.addUser(2, "bob@example.com", "t2", true);
        run(new GetFraudUserJob(2L));
        assertFalse(prefs.getBoolean(KEY + "can_buy_courses", true));
        run(new GetFraudUserJob(1L));
        assertTrue(prefs.getBoolean(KEY + "can_buy_courses", false));
        UdemyAPIConstants.bearerToken = "unknown";
        run(new GetFraudUserJob(2L));
        assertTrue(prefs.getBoolean(KEY + "can_buy_courses", false));
    }

    @Test
    public void loggedInUserStoresEmailAndSsoButNoBlankEmail() throws Exception {
        run(new SendUpdateLoggedInUserJob());
        assertEquals("ann@example.com", prefs.getString(KEY + "user.logged_in_user_email", null));
        assertEquals("MTphbm5AZXhhbXBsZS5jb20=", prefs.getString(KEY + "user.logged_in_user_uservoice_sso", null));
        api.addUser(3, "", "t3", false);
        UdemyAPIConstants.bearerToken = "t3";
        run(new SendUpdateLoggedInUserJob());
        assertEquals("ann@example.com", prefs.getString(KEY + "user.logged_in_user_email", null));
        assertEquals("Mzo=", prefs.getString(KEY + "user.logged_in_user_uservoice_sso", null));
    }

    @Test
    public void myCoursesPrefetchesThenFetchesAllAndStoresOfflineReadyCourses() throws Exception {
        for (long id = 1; id <= 25; id++) {
            api.addCourse(id, "{id:" + id + ", curriculum:[{title:'Lecture " + id + "'}]}");
            api.enrol(1, id);
        }
        prefs.edit().putStringSet(KEY + "offline_ready", Set.of("5", "999")).commit();
        run(new UpdateMyCourses());
        MyCoursesUpdatedEvent event = (MyCoursesUpdatedEvent) events.poll();
        assertTrue(event.success && event.enablePaging && event.totalCourseCount == 25);
        assertEquals(10, app.courseModel.getMyCourses().size());
        assertEquals(Set.of("999"), prefs.getStringSet(KEY + "offline_ready", null));
        assertEquals("{\"id\":5,\"curriculum\":[{\"title\":\"Lecture 5\"}]}", DatabaseUtils.stringForQuery(
                app.courseModel.getReadableDatabase(), "SELECT group_concat(json) FROM course", null));

        run(new UpdateMyCourses());
        event = (MyCoursesUpdatedEvent) events.poll();
        assertTrue(event.success && !event.enablePaging && event.totalCourseCount == 25);
        assertEquals(25, app.courseModel.getMyCourses().size());
    }

    @Test
    public void myCoursesRetriesFailuresUntilAnsweredButNot405() throws Exception {
        UdemyAPIConstants.apiBaseUrl = "http://127.0.0.1:1";
        app.jobExecuter.addJob(new UpdateMyCourses());
        for (int i = 0; i < 2; i++) {
            assertFalse(((MyCoursesUpdatedEvent) events.poll(10, TimeUnit.SECONDS)).success);
        }
        // Once the server answers, with no courses, a retry posts the zero state and the retries end.
        UdemyAPIConstants.apiBaseUrl = apiUrl;
        for (Object event; !((event = events.poll(10, TimeUnit.SECONDS)) instanceof MyCoursesZeroStateEvent); ) {
            assertTrue(event instanceof MyCoursesUpdatedEvent);
        }
        assertTrue(app.courseModel.getMyCourses().isEmpty());
        // Logged out: the server answers 405, which posts nothing and queues no retry.
        UdemyAPIConstants.bearerToken = "";
        run(new UpdateMyCourses());
        assertNull(events.poll());
        assertEquals(0, app.jobExecuter.jobManager.count());
    }

    private ActivityController<LectureActivity> openArticle(String html) {
        Lecture lecture = new Gson().fromJson("{id:7, asset:{assetType:'Article', articleBodyHTML:'" + html + "'}}",
                Lecture.class);
        return Robolectric.buildActivity(LectureActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LectureActivity.class).putExtra("lecture", lecture)).setup();
    }

    private static String shown(ActivityController<LectureActivity> screen) {
        return shadowOf((WebView) screen.get().findViewById(R.id.assetArticleWebView)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void articleScreenShowsArticleShowsTitleOnLandscapeTapAndMarksCompleteOnLeaving() throws Exception {
        assertEquals("<style>img { max-width:90%; }</style>This article has no content yet.", shown(openArticle("")));
        ActivityController<LectureActivity> screen = openArticle("<p>Hi</p>");
        assertEquals("<style>img { max-width:90%; }</style><p>Hi</p>", shown(screen));
        View bar = screen.get().findViewById(R.id.lectureActionBarBg);
        WebView webView = screen.get().findViewById(R.id.assetArticleWebView);
        View.OnTouchListener touch = shadowOf(webView).getOnTouchListener();

        RuntimeEnvironment.setQualifiers("+land");
        screen.configurationChange();
        assertEquals(2, prefs.getInt(KEY + "user.lecture_orientation", 0));
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(touch.onTouch(webView, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(touch.onTouch(webView, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0)));
        assertEquals(View.VISIBLE, bar.getVisibility());
        RuntimeEnvironment.setQualifiers("+port");
        screen.configurationChange();
        assertEquals(1, prefs.getInt(KEY + "user.lecture_orientation", 0));

        screen.pause().stop().destroy();
        assertTrue(webView.getParent() == null && shadowOf(webView).wasDestroyCalled());
        for (long end = System.currentTimeMillis() + 10000; !api.isCompleted(1, 7); Thread.sleep(20)) {
            assertTrue(System.currentTimeMillis() < end);
        }
    }
}
