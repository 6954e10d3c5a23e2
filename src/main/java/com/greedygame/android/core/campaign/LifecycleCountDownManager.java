package com.greedygame.android.core.campaign;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.greedygame.android.core.logger.Logger;

/**
 * This Manager will check the refresh rate and weather the user had left the
 * app in middle of it.
 * Selected time for refresh could be larger than the app run time. So
 * whenever activity being paused, the refresh timer should wait till
 * it being resumed again.
 */
public class LifecycleCountDownManager {

	private static final String TAG = "RefMngr";
	/**
	 * Refresh intervals below 60000 ms are ignored, and no timer runs for them.
	 */
	private static final long MINIMUM_TIME_INTERVAL = 60000;
	private volatile CountDownTimer mTimer;
	private HandlerThread mHandlerThread;
	private CountDownListener mCountDownListener;
	private volatile boolean isPaused = false;

	private LifecycleCountDownManager() {
		// Private Constructor
	}

	private static class SingletonHelper {
		private static final LifecycleCountDownManager INSTANCE = new LifecycleCountDownManager();
	}

	public static synchronized LifecycleCountDownManager getInstance() {
		return SingletonHelper.INSTANCE;
	}

	/**
	 * Set campaign refresh time
	 * 
	 * @param time
	 *            Campaign refresh interval
	 */
	public void setRefreshInterval(long time,@NonNull CountDownListener countDownListener) {
		mCountDownListener = countDownListener;
		Logger.d(TAG, "CountDown started with " + time + "ms");

		// The old timer is cancelled even when the new interval is rejected, so no stale countdown
		// can fire later.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		if (time < MINIMUM_TIME_INTERVAL)
			Logger.d(
					TAG,
					"[ERROR] Ignored the refresh call, since the refresh time is lower than the minimum refresh time");
		else
			startTimer(time);
	}

	/**
	 * This method is used to start timer by posting the Thread to worker Thread.
	 * So other tasks can be perform in time being.
	 * @param time
	 * 			refresh interval
	 */
	private void startTimer(final long time) {
		Logger.d(TAG,"start timer called");
		// Create the timer in a worker thread, giving time for other work to
		// finish
		// The timer is built on one looper thread, made at the first call and kept for later
		// timers, so its tick and finish callbacks run there and not on the caller's thread.
		if (mHandlerThread == null) {
			mHandlerThread = new HandlerThread("CountDownThread");
			mHandlerThread.start();
		}
		Looper looper = mHandlerThread.getLooper();
		Handler handler = new Handler(looper);

		handler.post(new Runnable() {
			@Override
			public void run() {
				// Ticks every third of the interval, e.g. 90000 ms ticks about every 30000 ms.
				// Ticks only log.
				mTimer = new CountDownTimer(time, time / 3) {

					@Override
					public void onTick(long millisUntilFinished) {
						Logger.d(TAG, "onTick " + millisUntilFinished);
					}

					@Override
					public void onFinish() {
						Logger.d(TAG, "Countdown finished");
						// Cleared before the listener runs, which may set the next refresh interval.
						mTimer.cancel();
						mTimer = null;
						mCountDownListener.onFinished();
					}
				};
				mTimer.start();

				// Checking whether the activity is paused
				if (isPaused) {
					// Paused case, so pausing the newly created timer also
					Logger.d(TAG,
							"Activity currently paused so pausing the timer");
					// Applies a pause that happened before the timer existed, so the countdown
					// does not run while the activity is paused.
					mTimer.pause();
				}

			}
		});

	}

	/**
	 * This method is used to resume the timer which is available in mTimer.
	 */
	public void resumeTimer(){
		// The flag is set even with no timer, so a timer created later starts in the right paused
		// or running state.
		isPaused = false;
		if (mTimer != null) {
			Logger.d(TAG, "Timed refresh resumed");
			long remainingTime = mTimer.resume();
			Logger.d(TAG, "Remaining time: " + remainingTime);
			mCountDownListener.onResumed();
		}
	}

	/**
	 * This method is used to pause timer which is available in mTimer.
	 */
	public void pauseTimer(){
		isPaused = true;
		if (mTimer != null) {
			Logger.d(TAG, "Timed refresh paused");
			long remainingTime = mTimer.pause();
			Logger.d(TAG, "Remaining time: " + remainingTime);

			mCountDownListener.onPaused();
		}
	}
}
