package cn.teltaren.xxt.ui.nav.twodimensionalcode.common.executor;

import android.os.AsyncTask;

/**
 * Abstraction around AsyncTask.execute().
 */
public interface AsyncTaskExecInterface {
	<T> void execute(AsyncTask<T, ?, ?> task, T... args);
}
