/*
 * Runs before the activities and services of the process are created, so getContext returns a
 * usable context to them, and FileDownloader is set up at the same point.
 */
package com.obmetra.crazymusic;

import android.app.Application;
import android.content.Context;

import com.liulishuo.filedownloader.FileDownloader;

/**
 * The application class. It keeps the application context for code that has none of its own and
 * sets up FileDownloader once per process.
 */
public class MyApplication extends Application {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        FileDownloader.setup(this);
    }
}
