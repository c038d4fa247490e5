package com.branelor;

import android.app.Application;

/**
 * The application: loads the app configuration (assets/app.xml) when the app starts.
 */
public class App extends Application {

    public static AppConfig settings;

    @Override
    public void onCreate() {
        super.onCreate();
        settings = AppConfig.init(this);
    }
}
