/*
 * Lists the failure events that networks and the mediator report. Each has a code grouped by
 * hundreds (100 mediator load, 200 network, 300 native ads) and a message. Callers attach keys
 * with addData before passing a constant to BBBMediator, and because each constant is a single
 * shared object, those keys stay on it until getData collects them.
 */
package com.dradavex.ads;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public enum BBBNetworkEvent
{
	// Mediator Load Failed codes
	MEDIATION_LOAD_TIMEOUT          (100, "Ad network load timed out"),

	// Network Load Failed codes
	NETWORK_UNKNOWN_AD_TYPE         (200, "Ad type unknown to this network."),
	NETWORK_ERROR_CALLBACK          (201, "Recieved error callback for this network."),
	NETWORK_MISSING_DATA            (202, "Missing data for this network."),
	NETWORK_LOAD_CALL_FAILED        (203, "Load call failed for this network."),
	NETWORK_SHOW_CALL_FAILED        (204, "Show call failed for this network."),
	NETWORK_NOT_READY               (205, "Ad not available for this network."),
	NETWORK_UNSUPPORTED_OS_VERSION  (206, "Os version not supported by this network."),
	NETWORK_VIEW_INCOMPLETE         (207, "Incomplete view for this network."),
	NETWORK_EXCEPTION               (208, "Exception thrown by this network."),

	// Native Ads
	NATIVEAD_NO_STORAGE             (300, "Unable to read/write to phone for this native ad."),
	NATIVEAD_IMAGE_LOAD_FAILED      (301, "Failed to load image for this native ad."),

	;

	private int        eventCode;
	private String     eventMsg;
	/**
	 * One JSONObject per constant. addData writes into it, and getData hands it over and starts
	 * afresh, so keys reach only the report that reads them.
	 */
	private JSONObject eventData;

	private BBBNetworkEvent(int code, String msg)
	{
		eventCode = code;
		eventMsg  = msg;
		eventData = new JSONObject();
	}

	public int getCode()
	{
		return eventCode;
	}
	public String getMessage()
	{
		return eventMsg;
	}
	public JSONObject getData()
	{
		JSONObject data = eventData;
		eventData = new JSONObject();
		return data;
	}
	/**
	 * If put throws JSONException, the error is only logged and the key is dropped without the
	 * caller being told.
	 */
	public void addData(String key, Object val)
	{
		try
		{
			eventData.put(key, val);
		}
		catch (JSONException e)
		{
			Log.e("BBBNetworkEvent:", "error: " + e.getMessage());
		}
	}

	@Override
	public String toString()
	{
		// Leaves out the data. For example, NETWORK_NOT_READY gives "eventCode:205,
		// eventMessage:Ad not available for this network."
		return "eventCode:" + eventCode + ", " + "eventMessage:" + eventMsg;
	}
}
