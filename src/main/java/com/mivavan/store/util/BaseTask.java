/*
 * Wraps AsyncTask so that a subclass reports its outcome through one callback. Work in the
 * background calls fail() to mark a failure, and onPostExecute then passes either the stored error
 * or the result to the callback. Progress reaches onReport with only the first published value.
 * The callback is set by a chained setter before the task finishes; if it is null, outcomes are
 * dropped.
 */
package com.mivavan.store.util;

import android.os.AsyncTask;

public abstract class BaseTask<Params, Report, Result> extends AsyncTask<Params, Report, Result> {
	protected TaskCallBack<Report, Result> mCallback;
	private Throwable mError = null;
	private boolean mIsFailed = false;

	public final BaseTask<Params, Report, Result> setCallback(
			TaskCallBack<Report, Result> callback) {
		this.mCallback = callback;
		return this;
	}

	@Override
	protected void onProgressUpdate(Report... values) {
		if (mCallback != null)
			mCallback.onReport(values[0]);
	}

	@Override
	protected final void onPostExecute(Result result) {
		if (mCallback != null) {
			// The failed flag wins over the returned value, so a subclass that calls fail still
			// returns something, but the callback never sees it.
			if (mIsFailed) {
				mCallback.onFail(mError);
			} else {
				mCallback.onSuccess(result);
			}
		}
	}

	protected final void fail(String message) {
		fail(new Throwable(message));
	}

	protected final void fail(Throwable ex) {
		mIsFailed = true;
		mError = ex;
	}

	public boolean isFailed() {
		return mIsFailed;
	}

	protected void trySleep(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static abstract class SimpleTask<Params, Result> extends
			BaseTask<Params, Void, Result> {
	}
}
