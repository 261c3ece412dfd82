/*
 * Adapts the Vungle publisher SDK to the BBBNetwork calls that BBBMediator makes. The static
 * onCreate sets up the one shared VunglePub and must run before load or show, and the other static
 * methods pass lifecycle events to it. load reports at once whether an ad is playable, and show
 * plays it and registers the instance so its callbacks report start, dismissal or failure.
 */
package com.dradavex.ads;

import android.util.Log;

public class BBBVungle extends BBBNetwork implements com.vungle.publisher.EventListener
{
	private static final String LOG_TAG = "BBBVungle";
	
	/**
	 * Shared by every instance and sent only for reward ads; initReal changes it only on a valid
	 * ID, so an invalid one keeps the earlier value.
	 */
	private static String mUserID = "";
	
	/**
	 * Added once in onCreate so the SDK has a listener from the start; it only logs playability
	 * changes and ignores every other event.
	 */
	private static class AvailabilityListener implements com.vungle.publisher.EventListener
	{
		public AvailabilityListener() { Log.d(LOG_TAG, "creating AvailabilityListener"); }
		
		@Override // From com.vungle.publisher.EventListener
		public void onAdStart() { }
		
		@Deprecated
		@Override // From com.vungle.publisher.EventListener
		public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) { }
		
		@Override // From com.vungle.publisher.EventListener
		public void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked) { }

		@Override // From com.vungle.publisher.EventListener
		public void onAdPlayableChanged(boolean isAdPlayable)
		{
			Log.d(LOG_TAG, "onAdPlayableChanged: " + isAdPlayable);
		} 
		
		@Override // From com.vungle.publisher.EventListener
		public void onAdUnavailable(String reason) { }
	}
	
	private static AvailabilityListener availabilityListener = null;
	
	final static com.vungle.publisher.VunglePub vunglePub = com.vungle.publisher.VunglePub.getInstance();
	
	@Override
	public void initReal(String userID)
	{
		Log.d(LOG_TAG, "initReal");
		setUser(userID);
	}

	@Override
	public void load(String param)
	{
		Log.d(LOG_TAG, "load");
		// Nothing is fetched here: the answer depends only on whether the SDK already holds a
		// playable ad, so a false result fails the load at once.
		if (vunglePub.isAdPlayable())
		{
			BBBMediator.loadSucceeded(this);
		}
		else
		{
			BBBMediator.loadFailed(this, BBBNetworkEvent.NETWORK_LOAD_CALL_FAILED);
		}
	}

	@Override
	public void show(String param)
	{
		Log.d(LOG_TAG, "show");
		com.vungle.publisher.AdConfig adConfig = new com.vungle.publisher.AdConfig();
		// Only reward ads are incentivized and tied to mUserID; other ad types play without a user
		// ID.
		if(type == AdType.REWARD)
		{
			adConfig.setIncentivized(true);
			adConfig.setIncentivizedUserId(mUserID);
		}
		
		adConfig.setOrientation(com.vungle.publisher.Orientation.matchVideo);// Match the video orientation
		
		adConfig.setPlacement(placement);
		adConfig.setSoundEnabled(true);
		vunglePub.playAd(adConfig);
		// The instance is added after playAd and removed in onAdEnd or onAdUnavailable, so each
		// show has its own registration.
		vunglePub.addEventListeners(this);
	}

	// Forward all calls to the SDK
	public static void onCreate()
	{
		Log.d(LOG_TAG, "onCreate");
	    vunglePub.init(BBBAds.getActivity(), AdsData.Vungle.appID);
	    availabilityListener = new AvailabilityListener();
	    vunglePub.addEventListeners(availabilityListener);
	}

	public static void onDestroy()
	{
		Log.d(LOG_TAG, "onDestroy");
		// Removes every listener, the availability one as well; onCreate must run again to restore
		// it.
		vunglePub.clearEventListeners();
	}
	
	public static void onPause()
	{
		Log.d(LOG_TAG, "onPause");
		vunglePub.onPause();
	}
	
	public static void onResume()
	{
		Log.d(LOG_TAG, "onResume");
		vunglePub.onResume();
	}
	
	private static boolean validUserID(String userID)
	{
		// Null, empty and "0" are all rejected, so setUser("0") leaves mUserID unchanged.
		return userID != null && !userID.isEmpty() && !userID.equals("0");
	}
	
	private void setUser(String userID)
	{
		if(validUserID(userID))
		{
			Log.d(LOG_TAG, "setUser " + userID);
			mUserID = userID;
		}
	}

	@Deprecated
	@Override // From com.vungle.publisher.EventListener
	public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) { }
	
	@Override // From com.vungle.publisher.EventListener
	public void onAdStart()
	{
		Log.d(LOG_TAG, "onAdStart");
		BBBMediator.showSucceeded(this);
	}
	
	@Override // From com.vungle.publisher.EventListener
	public void onAdUnavailable(String reason)
	{
		Log.d(LOG_TAG, "onAdUnavailable: " + reason);
		BBBNetworkEvent error = BBBNetworkEvent.NETWORK_ERROR_CALLBACK;
		error.addData("reason", reason);
		BBBMediator.showFailed(this, error);
		vunglePub.removeEventListeners(this);
	}

	@Override // From com.vungle.publisher.EventListener
	public void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked)
	{
		Log.d(LOG_TAG, "onAdEnd wasSuccessfulView: " + wasSuccessfulView + " wasCallToActionClicked: " + wasCallToActionClicked);
		// A view that ends early is reported as a failed show, not a dismissal.
		if (wasSuccessfulView)
		{
			BBBMediator.dismissed(this);
		}
		else
		{
			BBBMediator.showFailed(this, BBBNetworkEvent.NETWORK_ERROR_CALLBACK);
		}
		vunglePub.removeEventListeners(this);
	}

	@Override // From com.vungle.publisher.EventListener
	public void onAdPlayableChanged(boolean isAdPlayable){ }
	
}
