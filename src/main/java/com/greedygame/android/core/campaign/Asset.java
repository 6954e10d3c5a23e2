/*
 * Parses one campaign asset from JSON into its type and unit data. Any missing key or malformed
 * URL surfaces as JSONException, so callers handle one error kind. Campaign builds one Asset per
 * entry of its assets array and finds them by unit id.
 */
package com.greedygame.android.core.campaign;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * One asset of a campaign: {"type": "float" or "native", "unit": {"id": ..., "url": ...}}
 */
public class Asset {
	private final Type mType;
	private final UnitData mUnitData;

	public enum Type {
		FLOAT, NATIVE
	}

	public Asset(JSONObject assetObj) throws JSONException {
		// Upper-casing with Locale.US keeps "native" mapping to NATIVE under locales with other
		// casing rules for i. An unknown type makes valueOf throw IllegalArgumentException.
		mType = Type.valueOf(assetObj.getString("type").toUpperCase(Locale.US));
		mUnitData = new UnitData(assetObj.getJSONObject("unit"));
	}

	public Type getType() {
		return mType;
	}

	public UnitData getUnitData() {
		return mUnitData;
	}

	public static class UnitData {
		private final String mId;
		private final URL mCreativeUrl;

		UnitData(JSONObject unitObj) throws JSONException {
			mId = unitObj.getString("id");
			try {
				mCreativeUrl = new URL(unitObj.getString("url"));
			} catch (MalformedURLException e) {
				throw new JSONException(e.getMessage());
			}
		}

		public String getId() {
			return mId;
		}

		/**
		 * @return The last segment of the URL's path, empty when it has none
		 */
		public String getFileName() {
			String path = mCreativeUrl.getPath();
			// lastIndexOf gives -1 when there is no slash, so the whole path is kept. For example
			// "/units/f1.png" gives "f1.png", and "/dir/" gives "".
			return path.substring(path.lastIndexOf('/') + 1);
		}

		public URL getCreativeUrl() {
			return mCreativeUrl;
		}
	}
}
