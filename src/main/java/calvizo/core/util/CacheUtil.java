/*
 * Starts one background download per URI in the list, each on the object returned by task.clone()
 * and never on task itself, through a runner from AsyncTaskRunnerFactory; it returns without
 * waiting, and an empty list starts nothing.
 */
package calvizo.core.util;

import java.util.List;

import calvizo.core.task.AsyncTaskRunner;
import calvizo.core.task.AsyncTaskRunnerFactory;
import calvizo.core.task.DownloadTask;

public class CacheUtil {

    protected CacheUtil() {

    }

    public static <Progress, Result> void preload(DownloadTask<Progress, Result> task, List<String> uriList) {
        for (String uri : uriList) {
            @SuppressWarnings("unchecked")
            DownloadTask<Progress, Result> clone = (DownloadTask<Progress, Result>) task.clone();
            AsyncTaskRunner<String, Progress, Result> runner = AsyncTaskRunnerFactory.newAsyncTaskRunner(clone);
            runner.start(uri);
        }
    }

}
