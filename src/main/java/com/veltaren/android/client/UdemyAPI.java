/*
 * Builds the Retrofit REST client and serves as both its endpoint and its request interceptor.
 * createClient hands one instance to the builder in both roles. The endpoint reads the base URL
 * from UdemyAPIConstants and the interceptor reads the bearer token there, both on each request,
 * so changing those static fields affects the next call without rebuilding the client.
 */
package com.veltaren.android.client;

import com.veltaren.android.client.helper.UdemyAPIConstants;
import com.veltaren.android.dao.model.Course;
import com.veltaren.android.dao.model.MyCoursesRequest;
import com.veltaren.android.dao.model.User;

import org.apache.commons.lang3.StringUtils;

import retrofit.Endpoint;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public class UdemyAPI implements Endpoint, RequestInterceptor {

    /**
     * Retrofit turns each method into a blocking HTTP call that returns the parsed JSON; the two
     * course-list methods share a path and differ only in the page_size query.
     */
    public interface UdemyAPIClient {
        @GET("/fraud-users/{userId}")
        User checkFraudUser(@Path("userId") Long userId);

        @GET("/users/me")
        User getMe();

        @POST("/users/me/uservoice-sso")
        String postUserVoiceSSO();

        @GET("/users/me/courses")
        MyCoursesRequest prefetchMyCourses(@Query("page_size") int pageSize);

        @GET("/users/me/courses")
        MyCoursesRequest getMyCourses();

        @GET("/courses/{courseId}")
        Course getCourseDetails(@Path("courseId") Long courseId);

        /**
         * Sends a form body such as completed=true; the raw Response is returned unparsed.
         */
        @FormUrlEncoded
        @POST("/lectures/{lectureId}/progress")
        Response postLectureProgress(@Path("lectureId") Long lectureId, @Field("completed") boolean completed);
    }

    public static UdemyAPIClient createClient() {
        UdemyAPI api = new UdemyAPI();
        return new RestAdapter.Builder().setEndpoint(api).setRequestInterceptor(api).build()
                .create(UdemyAPIClient.class);
    }

    @Override
    public String getUrl() {
        return UdemyAPIConstants.apiBaseUrl;
    }

    @Override
    public String getName() {
        return "api";
    }

    @Override
    public void intercept(RequestFacade request) {
        // A blank token adds no header at all, so a logged-out call carries no Authorization
        // rather than a bare "Bearer ".
        if (StringUtils.isNotBlank(UdemyAPIConstants.bearerToken)) {
            request.addHeader("Authorization", "Bearer " + UdemyAPIConstants.bearerToken);
        }
    }
}
