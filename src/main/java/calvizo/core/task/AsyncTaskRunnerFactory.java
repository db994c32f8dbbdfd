/*
 * Chooses how an AsyncTask is wrapped for starting, based on the running platform version, so
 * callers start tasks through the one AsyncTaskRunner interface. The constructor is protected and
 * the factory method is static, so callers use it without an instance.
 */
package calvizo.core.task;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import calvizo.core.task.impl.AsyncTaskRunnerBase;
import calvizo.core.task.impl.AsyncTaskRunnerHoneycomb;

/**
 * AsyncTaskRunnerを作成するための工場クラス。
 * 
 */
@TargetApi(4)
public class AsyncTaskRunnerFactory {

	protected AsyncTaskRunnerFactory() {
	}

	/**
	 * 作成したAsyncTaskをラップしたAsyncTaskRunnerを生成して返す。
	 * <p>
	 * プラットフォームのバージョンによって、AsyncTaskのラップ方法を切り替える。
	 * 
	 * @param <Params> AsyncTaskに渡すパラメータの型。
	 * @param <Progress> AsyncTaskに渡す進捗状況の型。
	 * @param <Result> AsyncTaskの結果。
	 * @param task タスク
	 * @return タスクをラップしたTaskRunner。
	 * @see AsyncTaskRunner
	 */
	public static <Params, Progress, Result> AsyncTaskRunner<Params, Progress, Result> newAsyncTaskRunner(
			AsyncTask<Params, Progress, Result> task) {
		AsyncTaskRunner<Params, Progress, Result> taskRunner = null;
		// Honeycomb is API level 11: SDK_INT 11 or higher gets the Honeycomb runner, while SDK_INT
		// 10 falls to the base runner.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			taskRunner = new AsyncTaskRunnerHoneycomb<Params, Progress, Result>(task);
		} else {
			taskRunner = new AsyncTaskRunnerBase<Params, Progress, Result>(task);
		}
		return taskRunner;
	}

}
