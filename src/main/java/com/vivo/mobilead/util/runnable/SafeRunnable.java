package com.vivo.mobilead.util.runnable;

import com.vivo.mobilead.util.VADLog;

/**
 * A Runnable whose throw is logged instead of ending the thread.
 */
public abstract class SafeRunnable implements Runnable {
	/**
	 * This is final so that subclasses put their work in safelyRun and cannot bypass the catch.
	 */
	@Override
	public final void run() {
		// Throwable is caught, not just Exception, so errors thrown by safelyRun are logged too.
		try {
			safelyRun();
		} catch (Throwable t) {
			VADLog.e("SafeRunnable", "run failed", t);
		}
	}

	public abstract void safelyRun();
}
