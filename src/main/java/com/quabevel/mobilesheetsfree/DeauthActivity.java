/*
 * Starts a worker thread on creation that runs DeauthTask with this activity, so the main thread
 * never waits on it.
 */
package com.quabevel.mobilesheetsfree;

import android.os.Bundle;

import android.app.Activity;

import unnamed.DeauthTask;

/**
 * Deauthorizes this device's licence: DeauthTask runs on a worker thread and shows the outcome.
 */
public class DeauthActivity extends Activity {
    public static int requestCode = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Thread(new DeauthTask(this, 0)).start();
    }
}
