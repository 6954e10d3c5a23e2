/*
 * Callbacks that LifecycleCountDownManager fires when its refresh countdown pauses, resumes or
 * finishes.
 */
package com.greedygame.android.core.campaign;

public interface CountDownListener {

	public void onPaused();

	public void onResumed();

	/**
	 * Runs on the countdown's looper thread, after the finished timer is cleared.
	 */
	public void onFinished();
}
