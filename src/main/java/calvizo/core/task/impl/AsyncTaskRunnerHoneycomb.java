/*
 * Wraps one AsyncTask and starts it on AsyncTask.THREAD_POOL_EXECUTOR, so several tasks started
 * this way may run at the same time; as with any AsyncTask, start succeeds only once per wrapper.
 */
package calvizo.core.task.impl;

import android.annotation.TargetApi;
import android.os.AsyncTask;

import calvizo.core.task.AsyncTaskRunner;

@TargetApi(11)
public class AsyncTaskRunnerHoneycomb<Params, Progress, Result> implements AsyncTaskRunner<Params, Progress, Result> {

    private final AsyncTask<Params, Progress, Result> mTask;

    public AsyncTaskRunnerHoneycomb(AsyncTask<Params, Progress, Result> task) {
        mTask = task;
    }

    public AsyncTask<Params, Progress, Result> start(Params... params) {
        return mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

}
