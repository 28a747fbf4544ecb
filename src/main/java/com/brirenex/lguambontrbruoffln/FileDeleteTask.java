/*
 * Hands the list of paths to a new thread that tries to delete each one, then posts one boolean to
 * the callback on the main thread.
 */
package com.brirenex.lguambontrbruoffln;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Deletes files on a worker thread and reports on the main thread whether all of them are gone.
 */
public class FileDeleteTask {

    public interface Callback {
        void onResult(boolean result);
    }

    private final Callback callback;

    public FileDeleteTask(Callback callback) {
        this.callback = callback;
    }

    public void execute(final String... paths) {
        // The Handler is tied to the main looper, not the caller's, so the callback runs on the
        // main thread whichever thread calls execute.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean deleted = true;
                for (String path : paths) {
                    File file = new File(path);
                    // A path counts as gone if delete succeeds or the file is already absent. The
                    // &= keeps trying every path, and one failure makes the result false; with no
                    // paths the result is true.
                    deleted &= file.delete() || !file.exists();
                }
                final boolean result = deleted;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        }, "FileDeleteTask").start();
    }
}
