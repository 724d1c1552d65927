/*
 * Asks the API whether the given user id is flagged and stores the answer as the can_buy_courses
 * boolean in the private "UserInfo" shared preferences. A returned user with the same id sets the
 * flag to false, and a 404 response sets it to true. Any other outcome leaves the stored flag as
 * it was. Reruns are requested for throwables except those matched by isNotAuth405Exception.
 */
package com.veltaren.android.job;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltaren.android.UdemyApplication;
import com.veltaren.android.client.UdemyAPI;
import com.veltaren.android.dao.model.User;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

import retrofit.RetrofitError;

public class GetFraudUserJob extends UdemyBaseJob {
    @Inject
    transient UdemyAPI.UdemyAPIClient udemyApi;
    @Inject
    transient UdemyApplication udemyApplication;
    @Inject
    transient EventBus eventBus;

    private Long userId;

    public GetFraudUserJob(Long userId) {
        super(true);
        this.userId = userId;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() {
        SharedPreferences sharedPreferences = udemyApplication.getSharedPreferences("UserInfo",
                Context.MODE_PRIVATE);

        try {

            User fraudUser = udemyApi.checkFraudUser(userId);
            // Ids are compared as long values, so a null result or a record for another id changes
            // nothing. For example, userId 42 with a returned id of 42 writes false.
            if (fraudUser != null && fraudUser.getId().longValue() == userId.longValue()) {
                sharedPreferences.edit().putBoolean(
                        "com.veltaren.android.sa.buildYourFirstWebsit.can_buy_courses", false).commit();
            }
        } catch (Throwable t) {
            if (t instanceof RetrofitError) {
                RetrofitError error = (RetrofitError) t;
                // A RetrofitError with no response, such as a network failure, or with any status
                // other than 404 is swallowed without touching the flag.
                if (error.getResponse() != null && error.getResponse().getStatus() == 404) {
                    sharedPreferences.edit().putBoolean(
                            "com.veltaren.android.sa.buildYourFirstWebsit.can_buy_courses", true).commit();
                }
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

    @Override
    public Priority getPriority() {
        return Priority.USER_FACING;
    }
}
