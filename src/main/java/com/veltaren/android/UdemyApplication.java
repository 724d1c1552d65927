/*
 * Builds the Dagger object graph once in onCreate and lets other code fill its @Inject fields
 * through inject; addToSharedPref writes one string into the private UserInfo preferences.
 */
package com.veltaren.android;

import android.app.Application;
import android.content.Context;

import dagger.ObjectGraph;

public class UdemyApplication extends Application {

    private ObjectGraph objectGraph;

    @Override
    public void onCreate() {
        super.onCreate();
        objectGraph = ObjectGraph.create(new AppModule(this));
    }

    public void inject(Object object) {
        objectGraph.inject(object);
    }

    public void addToSharedPref(String key, String value) {
        getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
