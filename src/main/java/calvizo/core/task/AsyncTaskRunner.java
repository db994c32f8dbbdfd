package calvizo.core.task;

import android.annotation.TargetApi;
import android.os.AsyncTask;

/**
 * {@link AsyncTask}を実行するためのインタフェース。
 * <p>
 * 主にタスクを切り替えるために使う。
 * 
 * @param <Params> AsyncTaskに渡すパラメータの型。
 * @param <Progress> AsyncTaskに渡す進捗状況の型。
 * @param <Result> AsyncTaskの結果。
 */
@TargetApi(4)
public interface AsyncTaskRunner<Params, Progress, Result> {

	/**
	 * AsyncTaskを実行する。
	 * 
	 * @param params パラメータ
	 * @return 走っているAsyncTask。
	 */
	public AsyncTask<Params, Progress, Result> start(Params... params);

}
