package photo.collage.core.lib.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Like AsyncTask: execute runs onPreExecute on the calling (main) thread, doInBackground on the
 * background thread, and posts onPostExecute with its result to the main looper. Tasks run one
 * after another on one daemon thread, so a running task never keeps the process alive.
 */
public abstract class BackgroundTask<P, Pr, R> {
    public static Executor executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "BackgroundTask");
            thread.setDaemon(true);
            return thread;
        }
    });
    public Handler handler = new Handler(Looper.getMainLooper());

    public void onPreExecute() {
    }

    public abstract R doInBackground(P... params);

    public void onPostExecute(R result) {
    }

    @SafeVarargs
    public final void execute(final P... params) {
        onPreExecute();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final R result = doInBackground(params);
                BackgroundTask.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
    }
}
