/*
 * Runs a countdown with a handler message that re-posts itself each interval. Each delivery calls
 * onTick with the time left, or onFinish once the absolute stop time has passed. start, pause,
 * resume and cancel share mStopTimeInFuture and mMillisLeft under the object's lock, which the
 * handler also takes, so a pause can't interleave with a tick. pause turns the stop time into
 * millis left, and resume turns that back into a new stop time.
 */
package com.greedygame.android.core.campaign;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * A countdown that can pause, which android.os.CountDownTimer can't. It runs on a Handler of the
 * looper of the thread it is made on.
 */
public abstract class CountDownTimer {
	private static final int MSG = 1;
	private final long mMillisInFuture;
	private final long mCountdownInterval;
	private long mStopTimeInFuture;
	private long mMillisLeft;
	private boolean mCancelled = false;
	private boolean mPaused = false;

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			synchronized (CountDownTimer.this) {
				if (mCancelled || mPaused)
					return;
				long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
				if (millisLeft <= 0) {
					onFinish();
				} else {
					onTick(millisLeft);
					// Waits at most one interval and never past the end. With 2500 ms left and a
					// 1000 ms interval it ticks at 2500, 1500 and 500, then a 500 ms wait reaches
					// the finish.
					sendMessageDelayed(obtainMessage(MSG),
							Math.min(millisLeft, mCountdownInterval));
				}
			}
		}
	};

	public CountDownTimer(long millisInFuture, long countDownInterval) {
		mMillisInFuture = millisInFuture;
		mCountdownInterval = countDownInterval;
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();

	public synchronized final void start() {
		mCancelled = false;
		mPaused = false;
		mMillisLeft = mMillisInFuture;
		run();
	}

	private void run() {
		// The stop time is rebuilt from the saved millis left, so the span spent paused is not
		// counted against the countdown.
		mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisLeft;
		mHandler.sendMessage(mHandler.obtainMessage(MSG));
	}

	public synchronized final void cancel() {
		mCancelled = true;
		mHandler.removeMessages(MSG);
	}

	/**
	 * @return The millis left
	 */
	public synchronized long pause() {
		if (!mPaused) {
			mPaused = true;
			mHandler.removeMessages(MSG);
			mMillisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
		}
		return mMillisLeft;
	}

	/**
	 * Goes on with the millis left at the pause; does nothing while running
	 * 
	 * @return The millis left
	 */
	public synchronized long resume() {
		if (mPaused && !mCancelled) {
			mPaused = false;
			run();
		}
		// Computed whether or not a resume happened, so while running it reports the live time
		// left.
		return mStopTimeInFuture - SystemClock.elapsedRealtime();
	}
}
