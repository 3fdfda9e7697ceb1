/*
 * Receives progress, success or failure from BaseTask. SimpleTaskCallback fixes progress to Void
 * and ignores reports, leaving onSuccess and onFail to subclasses.
 */
package com.mivavan.store.util;

public interface TaskCallBack<Report, Result> {
	public void onReport(Report report);

	public void onSuccess(Result result);

	public void onFail(Throwable error);

	public static abstract class SimpleTaskCallback<Result> 
		implements TaskCallBack<Void, Result> {

		@Override
		public void onReport(Void report) {
		}
	}
}
