/*
 * Holds one campaign parsed from JSON. Ids and the flag are read with optString and optBoolean, so
 * missing keys give empty strings rather than errors. Each asset is parsed strictly, so one bad
 * asset fails the whole constructor. Asset queries scan the list on every call, and the beacons
 * are kept as the raw array for BeaconManager to walk.
 */
package com.greedygame.android.core.campaign;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A campaign as the ad server sends it: id, base_id, session_id, lifecycle (true when absent),
 * assets, impressions and beacons.
 */
public class Campaign {
	private final String mId;
	private final String mBaseId;
	private final String mSessionId;
	private final boolean mLifecycleFlag;
	private final ArrayList<Asset> mAssetsList = new ArrayList<>();
	private final List<String> mImpressionList = new ArrayList<>();
	/**
	 * Null when the JSON has no beacons array, so every reader must check before use.
	 */
	private final JSONArray mBeaconArray;

	public Campaign(JSONObject campaignObj) throws JSONException {
		mId = campaignObj.optString("id");
		mBaseId = campaignObj.optString("base_id");
		mSessionId = campaignObj.optString("session_id");
		mLifecycleFlag = campaignObj.optBoolean("lifecycle", true);
		JSONArray assets = campaignObj.optJSONArray("assets");
		// The null check inside the loop condition lets a missing assets key mean no assets. A
		// non-object entry still throws.
		for (int i = 0; assets != null && i < assets.length(); i++)
			mAssetsList.add(new Asset(assets.getJSONObject(i)));
		JSONArray impressions = campaignObj.optJSONArray("impressions");
		for (int i = 0; impressions != null && i < impressions.length(); i++)
			mImpressionList.add(impressions.getString(i));
		mBeaconArray = campaignObj.optJSONArray("beacons");
	}

	public String getId() {
		return mId;
	}

	public String getBaseId() {
		return mBaseId;
	}

	public String getSessionId() {
		return mSessionId;
	}

	public boolean getLifecycleFlag() {
		return mLifecycleFlag;
	}

	public ArrayList<Asset> getAssetsList() {
		return mAssetsList;
	}

	/**
	 * @return The asset of the given unit id, or null when the campaign has none
	 */
	public Asset getAssetFor(String unitId) {
		for (Asset asset : mAssetsList) {
			// The stored id is the receiver, so a null unitId finds nothing rather than throwing;
			// when ids repeat, the first match wins.
			if (asset.getUnitData().getId().equals(unitId))
				return asset;
		}
		return null;
	}

	/**
	 * Linear count over all assets; hasFloat and hasNative go through it, so each of those calls
	 * walks the whole list.
	 */
	private int getCount(Asset.Type type) {
		int count = 0;
		for (Asset asset : mAssetsList) {
			if (asset.getType() == type)
				count++;
		}
		return count;
	}

	public int getFloatCount() {
		return getCount(Asset.Type.FLOAT);
	}

	public int getNativeCount() {
		return getCount(Asset.Type.NATIVE);
	}

	public boolean hasFloat() {
		return getFloatCount() > 0;
	}

	public boolean hasNative() {
		return getNativeCount() > 0;
	}

	public List<String> getImpressionList() {
		return mImpressionList;
	}

	/**
	 * @return The beacon URLs, or null when the campaign has none
	 */
	public JSONArray getBeaconArray() {
		return mBeaconArray;
	}
}
