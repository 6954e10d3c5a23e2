/*
 * Holds the event path and the event names. EventRequest sends an EventType's name() as its event
 * param.
 */
package com.greedygame.android.core.network;

/**
 * Constants of the requests made to the ad server.
 */
public class RequestConstants {

	/**
	 * Path of the event endpoint, under the ad server's base URL
	 */
	public static final String EVENT_PATH = "/event";

	public enum EventType {
		GGSTART, GGSTOP
	}

	private RequestConstants() {
	}
}
