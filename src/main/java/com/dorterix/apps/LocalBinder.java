package com.dorterix.apps;

import android.app.Service;
import android.os.Binder;

/** The binder AudioService and AudioCacheService return from onBind: it hands the caller the service. */
final class LocalBinder extends Binder {

	private final Service service;

	LocalBinder(Service service) {
		this.service = service;
	}

	/**
	 * Callers cast the result to the service they bound to, AudioService or AudioCacheService.
	 */
	final Service getService() {
		return service;
	}
}
