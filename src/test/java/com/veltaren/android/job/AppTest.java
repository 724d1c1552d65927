/*
 * Robolectric tests that run the app's jobs and lecture screen against ApiStub, an HTTP server in
 * the same process. setUp starts the server, points the static base URL and token at it, seeds
 * user 1 with token t1, and injects an UpdateMyCourses that is never queued, only to reach its
 * executor, event bus, course model and application. Jobs go through run, which waits until the
 * job manager no longer knows the job; assertions then read the shared preferences, the SQLite
 * cache, the collected events and the server's records.
 */
package com.veltaren.android.job;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.DatabaseUtils;
import android.view.*;
import android.webkit.WebView;

import apistub.ApiStub;

import com.google.gson.Gson;
import com.path.android.jobqueue.JobStatus;
import com.veltaren.android.*;
import com.veltaren.android.client.helper.UdemyAPIConstants;
import com.veltaren.android.dao.model.Lecture;
import com.veltaren.android.event.*;
import com.veltaren.android.lecture.LectureActivity;

import java.util.Set;
import java.util.concurrent.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Prefix of the preference keys the code under test writes.
     */
    private static final String KEY = "com.veltaren.android.sa.buildYourFirstWebsit.";

    /**
     * The bus delivers any event to onEvent(Object), so this queue collects every posted event in
     * order; poll with no timeout returns null when none came.
     */
    public static class Events extends LinkedBlockingQueue<Object> {
        public void onEvent(Object event) {
            add(event);
        }
    }

    private final ApiStub api = new ApiStub();
    private final Events events = new Events();
    private UpdateMyCourses app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Both values are static and read on each request, so this test's server and token reach
        // the shared client.
        UdemyAPIConstants.apiBaseUrl = api.start();
        UdemyAPIConstants.bearerToken = "t1";
        api.addUser(1, "ann@example.com", "t1", false);
        UdemyApplication application = (UdemyApplication) RuntimeEnvironment.getApplication();
        prefs = application.getSharedPreferences("UserInfo", 0);
        app = new UpdateMyCourses();
        // The injected singletons are the same ones the queued jobs get.
        application.inject(app);
        app.eventBus.register(events);
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /** Adds the job and waits until the manager twice no longer knows it. */
    private void run(UdemyBaseJob job) throws InterruptedException {
        long id = app.jobExecuter.addJob(job);
        long end = System.currentTimeMillis() + 10000;
        for (int unknown = 0; unknown < 2; Thread.sleep(20)) {
            assertTrue(System.currentTimeMillis() < end);
            // unknown resets to 0 on any other status, so readings UNKNOWN, WAITING, UNKNOWN,
            // UNKNOWN end the loop only at the fourth; the 10 s deadline fails the test instead of
            // hanging.
            unknown = app.jobExecuter.jobManager.getJobStatus(id, false) == JobStatus.UNKNOWN ? unknown + 1 : 0;
        }
    }

    @Test
    public void fraudCheckSetsCanBuyFromTheAnswer() throws Exception {
        api.addUser(2, "bob@example.com", "t2", true);
        run(new GetFraudUserJob(2L));
        // User 2 is flagged as fraud, so false is stored; the default true makes a missing key
        // fail the assertion.
        assertFalse(prefs.getBoolean(KEY + "can_buy_courses", true));
        run(new GetFraudUserJob(1L));
        assertTrue(prefs.getBoolean(KEY + "can_buy_courses", false));
        // An unknown token draws a 405, and the true stored for user 1 stays, so an auth failure
        // leaves the flag as it was.
        UdemyAPIConstants.bearerToken = "unknown";
        run(new GetFraudUserJob(2L));
        assertTrue(prefs.getBoolean(KEY + "can_buy_courses", false));
    }

    @Test
    public void loggedInUserStoresEmailAndSsoButNoBlankEmail() throws Exception {
        run(new SendUpdateLoggedInUserJob());
        assertEquals("ann@example.com", prefs.getString(KEY + "user.logged_in_user_email", null));
        // The SSO value is compared as the literal string the server returns.
        assertEquals("3b3236cd", prefs.getString(KEY + "user.logged_in_user_uservoice_sso", null));
        api.addUser(3, "", "t3", false);
        UdemyAPIConstants.bearerToken = "t3";
        // User 3 has an empty email, and the stored email stays the earlier one.
        run(new SendUpdateLoggedInUserJob());
        assertEquals("ann@example.com", prefs.getString(KEY + "user.logged_in_user_email", null));
    }

    @Test
    public void myCoursesPrefetchesThenFetchesAllAndStoresOfflineReadyCourses() throws Exception {
        for (long id = 1; id <= 25; id++) {
            // 25 courses, each with a one-lecture curriculum, all enrolled by user 1.
            api.addCourse(id, "{id:" + id + ", curriculum:[{title:'Lecture " + id + "'}]}");
            api.enrol(1, id);
        }
        // Course 5 is enrolled and 999 is not; the run must drop 5 from offline_ready, keep 999,
        // and cache course 5's JSON.
        prefs.edit().putStringSet(KEY + "offline_ready", Set.of("5", "999")).commit();
        run(new UpdateMyCourses());
        MyCoursesUpdatedEvent event = (MyCoursesUpdatedEvent) events.poll();
        // The first run prefetches one page: paging on, total 25, and 10 courses in the cached
        // list.
        assertTrue(event.success && event.enablePaging && event.totalCourseCount == 25);
        assertEquals(10, app.courseModel.getMyCourses().size());
        assertEquals(Set.of("999"), prefs.getStringSet(KEY + "offline_ready", null));
        // Reads the preference file itself, so the removal is checked on disk as well as in
        // memory.
        assertFalse(java.nio.file.Files.readString(java.nio.file.Path.of(app.udemyApplication.getDataDir()
                + "/shared_prefs/UserInfo.xml")).contains(">5<"));
        // group_concat joins every row, so an exact single JSON proves only course 5 is cached;
        // Gson has quoted the keys the test wrote unquoted.
        assertEquals("{\"id\":5,\"curriculum\":[{\"title\":\"Lecture 5\"}]}", DatabaseUtils.stringForQuery(
                app.courseModel.getReadableDatabase(), "SELECT group_concat(json) FROM course", null));

        run(new UpdateMyCourses());
        event = (MyCoursesUpdatedEvent) events.poll();
        // A second run posts paging off with the same total of 25.
        assertTrue(event.success && !event.enablePaging && event.totalCourseCount == 25);
    }

    @Test
    public void myCoursesRetriesFailuresUntilAnsweredButNot405() throws Exception {
        String apiUrl = UdemyAPIConstants.apiBaseUrl;
        UdemyAPIConstants.apiBaseUrl = "http://127.0.0.1:1";
        app.jobExecuter.addJob(new UpdateMyCourses());
        // The first attempt cannot reach a server and posts success false.
        assertFalse(((MyCoursesUpdatedEvent) events.poll(10, TimeUnit.SECONDS)).success);
        // A retry gets the user's empty course list, which ends the retries.
        UdemyAPIConstants.apiBaseUrl = apiUrl;
        // Retries may post more update events; any other event type before the zero-state event
        // fails the test.
        for (Object event; !((event = events.poll(10, TimeUnit.SECONDS)) instanceof MyCoursesZeroStateEvent); ) {
            assertTrue(event instanceof MyCoursesUpdatedEvent);
        }
        // Logged out: 405 posts nothing and queues no retry.
        UdemyAPIConstants.bearerToken = "";
        run(new UpdateMyCourses());
        // A bare poll is enough here because run has already waited for the job to leave the
        // queue.
        assertNull(events.poll());
        assertEquals(0, app.jobExecuter.jobManager.count());
    }

    private ActivityController<LectureActivity> openArticle(String html) {
        // Gson reads this lenient JSON, and asset type Article selects the article fragment; the
        // html sits in single quotes, so it must contain none. setup drives the activity through
        // create, start and resume.
        Lecture lecture = new Gson().fromJson("{id:7, asset:{assetType:Article, articleBodyHTML:'" + html + "'}}",
                Lecture.class);
        return Robolectric.buildActivity(LectureActivity.class,
                new Intent(app.udemyApplication, LectureActivity.class).putExtra("lecture", lecture)).setup();
    }

    @Test
    public void articleScreenShowsTitleOnLandscapeTapAndMarksCompleteOnLeaving() throws Exception {
        WebView webView = openArticle("").get().findViewById(R.id.assetArticleWebView);
        // An empty body shows placeholder text after the image-width style.
        assertEquals("<style>img { max-width:90%; }</style>No content yet.",
                shadowOf(webView).getLastLoadDataWithBaseURL().data);
        ActivityController<LectureActivity> screen = openArticle("<p>Hi</p>");
        webView = screen.get().findViewById(R.id.assetArticleWebView);
        assertEquals("<style>img { max-width:90%; }</style><p>Hi</p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);

        View bar = screen.get().findViewById(R.id.lectureActionBarBg);
        RuntimeEnvironment.setQualifiers("+land");
        screen.configurationChange();
        // The +land qualifier makes the change landscape, saved as 2,
        // Configuration.ORIENTATION_LANDSCAPE, with the title bar hidden.
        assertEquals(2, prefs.getInt(KEY + "user.lecture_orientation", 0));
        assertEquals(View.GONE, bar.getVisibility());
        // An ACTION_UP touch shows the title again, and the listener returns false, leaving the
        // event to the WebView.
        assertFalse(shadowOf(webView).getOnTouchListener().onTouch(webView, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0)));
        assertEquals(View.VISIBLE, bar.getVisibility());

        screen.pause().stop().destroy();
        // Leaving the screen detaches and destroys the web view.
        assertTrue(webView.getParent() == null && shadowOf(webView).wasDestroyCalled());
        // Marking lecture 7 complete for user 1 happens on the job queue, so the test polls the
        // server for up to 10 s.
        for (long end = System.currentTimeMillis() + 10000; !api.isCompleted(1, 7); Thread.sleep(20)) {
            assertTrue(System.currentTimeMillis() < end);
        }
    }
}
