/*
 * Executor whose dispatch is fixed by kind. It runs tasks inline, posts them to the main looper,
 * starts a new thread per task, or goes through React's UI-thread utilities.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.UiThreadUtil;

import java.util.concurrent.Executor;

public final class ThreadExecutor implements Executor {
    public static volatile ThreadExecutor instance;
    public final int kind;

    public ThreadExecutor(int kind) {
        this.kind = kind;
    }

    @Override
    public final void execute(Runnable runnable) {
        switch (this.kind) {
            case 0:
                runnable.run();
                return;
            case 1:
                // A new Handler is made on each call, and the task runs later even if the caller
                // is already on the main thread.
                new Handler(Looper.getMainLooper()).post(runnable);
                return;
            case 2:
                // Each task gets its own new thread, with no pooling.
                new Thread(runnable).start();
                return;
            case 3:
                MainThreadHandler.getHandler().post(runnable);
                return;
            case 4:
                runnable.run();
                return;
            case 5:
                runnable.run();
                return;
            case 6:
                UiThreadUtil.runOnUiThread(runnable);
                return;
            case 7:
                // Unlike kind 6, a task submitted from the UI thread runs inline at once.
                if (UiThreadUtil.isOnUiThread()) {
                    runnable.run();
                    return;
                } else {
                    UiThreadUtil.runOnUiThread(runnable);
                    return;
                }
            default:
                runnable.run();
                return;
        }
    }
}
