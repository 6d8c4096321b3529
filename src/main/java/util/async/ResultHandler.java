/*
 * A Handler whose behavior depends on type: type 2 delivers finished loader task results to a
 * LiveDataDispatcher, and every other type uses the default Handler behavior. For what == 1, the
 * message carries a TaskResult whose first data element is the value. The task is matched against
 * the dispatcher's current and cancelling slots, the matching slot is cleared, and then either the
 * value goes to liveData or the next task is started. The task's doneLatch is counted down in a
 * finally block, so waiting threads are released even if delivery throws.
 */
package util.async;

import auth.signin.LiveDataDispatcher;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import androidx.lifecycle.d0;

import java.util.concurrent.CountDownLatch;

import loader.LoaderTask;
import loader.TaskResult;

public class ResultHandler extends Handler {
    public final int type;
    public ResultHandler(Looper looper, int type) {
        super(looper);
        this.type = type;
        switch (this.type){
            case 5:
                Looper.getMainLooper();
                break;
            case 3:
                Looper.getMainLooper();
                break;
            default:
                Looper.getMainLooper();
        }
    }
    public ResultHandler(Looper looper, Callback callback, int type) {
        super(looper, callback);
        this.type = type;
    }

    public ResultHandler(Looper looper, int type, boolean moar) {
        super(looper);
        this.type = type;
    }

    @Override
    public void handleMessage(Message message) {
        switch (this.type){
            case 2:
                TaskResult result = (TaskResult) message.obj;
                int what = message.what;
                if (what == 1) {
                    Object obj = result.data[0];
                    LoaderTask task = result.task;
                    // A cancelled task never delivers its value. If it is the task being
                    // cancelled, clearing cancellingTask lets startNextTask begin the next one.
                    if (task.cancelled.get()) {
                        CountDownLatch latch = task.doneLatch;
                        try {
                            LiveDataDispatcher liveDataDispatcher = task.loader;
                            if (liveDataDispatcher.cancellingTask == task) {
                                SystemClock.uptimeMillis();
                                liveDataDispatcher.cancellingTask = null;
                                liveDataDispatcher.startNextTask();
                            }
                        } finally {
                            latch.countDown();
                        }
                    } else {
                        try {
                            LiveDataDispatcher liveDataDispatcher = task.loader;
                            if (liveDataDispatcher.currentTask == task) {
                                // When the dispatcher is stopped, the value is dropped and
                                // currentTask is left as it is.
                                if (!liveDataDispatcher.stopped) {
                                    SystemClock.uptimeMillis();
                                    liveDataDispatcher.currentTask = null;
                                    d0 liveData = liveDataDispatcher.liveData;
                                    if (liveData != null) {
                                        // Uses i when already on the main looper and g from any
                                        // other thread.
                                        if (Looper.myLooper() == Looper.getMainLooper()) {
                                            liveData.i(obj);
                                        } else {
                                            liveData.g(obj);
                                        }
                                    }
                                }
                            } else if (liveDataDispatcher.cancellingTask == task) {
                                SystemClock.uptimeMillis();
                                liveDataDispatcher.cancellingTask = null;
                                liveDataDispatcher.startNextTask();
                            }
                        } finally {
                            task.doneLatch.countDown();
                        }
                    }
                    // Status 3 is set after both paths, but this line is skipped if anything in
                    // the try blocks throws.
                    task.status = 3;
                } else if (what == 2) {
                    LoaderTask task2 = result.task;
                }
                return;
            default:
                super.handleMessage(message);
        }
    }
}
