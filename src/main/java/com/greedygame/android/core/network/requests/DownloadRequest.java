/*
 * Volley request that fetches raw bytes with GET and, on delivery, writes them to the path set by
 * setDownloadPath. After a good write it calls onDone with the URL and bytes. Network failures
 * reach onError through the error listener, and a failed write calls onFileError instead of
 * onDone.
 */
package com.greedygame.android.core.network.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads a file and writes it to the download path, then tells the listener.
 */
public class DownloadRequest extends Request<byte[]> {
	private final DownloadListenerInterface mListener;
	private String mDownloadPath;

	public interface DownloadListenerInterface {
		void onDone(String url, byte[] result);

		void onError(VolleyError error);

		void onFileError();
	}

	public DownloadRequest(String url, final DownloadListenerInterface listener) {
		super(Method.GET, url, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onError(error);
			}
		});
		mListener = listener;
	}

	public void setDownloadPath(String downloadPath) {
		mDownloadPath = downloadPath;
	}

	@Override
	protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
		// Keeps the body bytes as they are, and lets the response headers decide the cache entry.
		return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(byte[] response) {
		// Runs on Volley's delivery thread, so the download path must be set before the response
		// arrives. try-with-resources closes the stream even when the write fails.
		try (FileOutputStream out = new FileOutputStream(mDownloadPath)) {
			out.write(response);
		} catch (IOException e) {
			mListener.onFileError();
			return;
		}
		mListener.onDone(getUrl(), response);
	}
}
