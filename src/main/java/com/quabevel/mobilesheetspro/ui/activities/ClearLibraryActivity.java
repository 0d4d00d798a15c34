/*
 * Clears the library behind a progress dialog that the user cannot dismiss. The OK button reads
 * the check box into shouldClear, shows the dialog and starts DeferredTask 28 on a new thread.
 * That task reports back through handler, and message 0 closes both the dialog and the screen.
 */
package com.quabevel.mobilesheetspro.ui.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.quabevel.mobilesheetsfree.R;

import unnamed.DeferredTask;
import unnamed.HostActivity;
import unnamed.SheetsApplication;

/**
 * Empties the current library: its database is deleted and, when the user asks for it, the song
 * files too (DeferredTask type 28 does the work off the main thread).
 */
public class ClearLibraryActivity extends HostActivity {
    public SheetsApplication sheetsApplication;
    /** Whether the library's files are deleted along with its database. */
    public boolean shouldClear;
    private ProgressDialog progressDialog;

    /** The clearing task sends message 0 here when it is done. */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Other message codes are ignored, so only message 0 ends the screen.
            if (msg.what == 0) {
                if (progressDialog != null) {
                    // The null check covers a message that arrives while no dialog is shown.
                    progressDialog.dismiss();
                }
                finish();
            }
        }
    };
    /** Passed to the file deletions the task runs. */
    public final Handler progressHandler = handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clear_library_activity);
        sheetsApplication = (SheetsApplication) getApplication();
        CheckBox deleteFilesBox = findViewById(R.id.clear_library_delete_files);
        Button clearButton = findViewById(R.id.clear_library_ok);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on the main thread before the task starts, so the task sees the choice made
                // at the moment of the click.
                shouldClear = deleteFilesBox.isChecked();
                // Indeterminate and not cancelable: the dialog stays up until message 0 arrives.
                progressDialog = ProgressDialog.show(ClearLibraryActivity.this, null, getString(R.string.clear_library_running), true, false);
                new Thread(new DeferredTask(ClearLibraryActivity.this, 28)).start();
            }
        });
    }
    /** Reports the libraries whose files could not be counted (library name to error). */
    public static void showFailures(java.util.HashMap failures) {
        // Each entry is only logged as a warning; nothing is shown to the user, and an empty map
        // does nothing.
        for (Object o : failures.entrySet()) {
            java.util.Map.Entry entry = (java.util.Map.Entry) o;
            android.util.Log.w("ClearLibrary", "Could not read library " + entry.getKey() + ": " + entry.getValue());
        }
    }

    /** Runs a cleanup task off the main thread. */
    public static void scheduleCleanup(Runnable task) {
        // Each call starts its own thread; nothing waits for it or keeps a reference to it.
        new Thread(task).start();
    }
}
