/*
 * Fetches the logged-in user and saves their email, then requests a UserVoice SSO token and saves
 * it, both through the application's addToSharedPref. Blank values are skipped, so a value saved
 * earlier is not replaced by an empty one. Every throwable asks for a rerun.
 */
package com.veltaren.android.job;

import com.veltaren.android.UdemyApplication;
import com.veltaren.android.client.UdemyAPI;
import com.veltaren.android.dao.model.User;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

public class SendUpdateLoggedInUserJob extends UdemyBaseJob {

    @Inject
    transient UdemyAPI.UdemyAPIClient apiClient;
    @Inject
    transient UdemyApplication udemyApplication;

    public SendUpdateLoggedInUserJob() {
        super(false);
    }

    @Override
    public Priority getPriority() {
        return Priority.USER_FACING;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        // Gets the current logged in user and saves its email
        User loggedInUser = apiClient.getMe();
        // A blank email skips only this write, and the SSO request below still runs.
        if (StringUtils.isNotBlank(loggedInUser.getEmail())) {
            udemyApplication.addToSharedPref("com.veltaren.android.sa.buildYourFirstWebsit.user.logged_in_user_email",
                    loggedInUser.getEmail());
        }
        // Gets and save UserVoice SSO
        String loggedInUserSSO = apiClient.postUserVoiceSSO();
        // This step is reached only if getMe returned normally, because an exception there ends
        // onRun before the SSO call.
        if (StringUtils.isNotBlank(loggedInUserSSO)) {
            udemyApplication.addToSharedPref(
                    "com.veltaren.android.sa.buildYourFirstWebsit.user.logged_in_user_uservoice_sso", loggedInUserSSO);
        }
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Retries on every failure, auth failures included, unlike the isNotAuth405Exception check
        // in the other jobs here.
        return true;
    }

    @Override
    protected void onCancel() {

    }
}
