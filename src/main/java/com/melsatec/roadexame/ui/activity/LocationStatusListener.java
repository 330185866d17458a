/*
 * A SetLocationAsyncTask listener that only logs errors through Trace; it ignores progress
 * messages and the city code returned on success.
 */
package com.melsatec.roadexame.ui.activity;

import com.melsatec.roadexame.asynctask.http.SetLocationAsyncTask;
import com.melsatec.roadexame.util.Trace;

class LocationStatusListener implements SetLocationAsyncTask.onStatusChangeListener {
	@Override
	public void onProgress(String message) {

	}
	
	@Override
	public void onError(String errorMessage) {
		Trace.e(errorMessage);
	}
	
	@Override
	public void onSuccessful(int citycode) {

	}

}
