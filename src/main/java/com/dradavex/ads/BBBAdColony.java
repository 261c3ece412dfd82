/*
 * Connects AdColony to the mediator. onCreate configures the SDK once on the UI thread, using the
 * stored user id and the zones from AdsData. initReal takes this instance's zone from params and
 * creates its listener, load requests an interstitial, and show plays the filled ad. Outcomes go
 * back through BBBMediator as load, show and dismiss events. The configured flag, the filled ad,
 * the shown flag and the ad options are static, so all instances share one filled ad and one shown
 * state.
 */
package com.dradavex.ads;

import android.content.Context;
import android.util.Log;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;

public class BBBAdColony extends BBBNetwork implements AdColonyRewardListener
{
	private static final String       LOG_TAG        = "BBBAdColony";
	/**
	 * Holds the user id last given to AdColony. onCreate sets it from shared preferences, and
	 * initReal replaces it only when a different id arrives.
	 */
	public static String              userId         = "";

	private static String             mOptions       = null;
	private static AdColonyAdOptions  ad_options;
	public String                     mZoneId        = null;

	/**
	 * Set only when AdColony.configure returns true and never cleared. Until it is set, load and
	 * show report NETWORK_NOT_READY.
	 */
	private static boolean            isAdColonyConfigured = false;
	/**
	 * Holds the ad from the most recent fill for any instance or zone; a later fill replaces the
	 * earlier one.
	 */
	private static AdColonyInterstitial adcolonyAd = null;
	/**
	 * True from a zone-matching onOpened until onClosed. onExpiring reads it to decide whether to
	 * request a new ad.
	 */
	private static boolean            adShown        = false;

	/**
	 * Created only in initReal when params has zone_id. Without it, mZoneId stays null and load
	 * fails before using the listener.
	 */
	private AdColonyListener          listener;

	public static void onCreate()
	{
		// Configuration runs later on the UI thread, so a load made straight after onCreate can
		// still find the flag false and fail as not ready.
		BBBAds.getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Log.d(LOG_TAG, "onCreate");
				// Get id for ads api
				String id = BBBAds.getContext().getSharedPreferences(BBBAds.getContext().getPackageName() + ".bbb.user", Context.MODE_PRIVATE).getString("bbb.id", "0");
				userId = id;

				// If no id was stored, the preference default "0" is sent as the user id.
				AdColonyAppOptions appOptions = new AdColonyAppOptions().setUserID(id);
				// If configure returns false, the flag stays false and nothing in this code tries
				// again.
				if (AdsData.AdColony.zoneIds.contains(";"))
				{
					Log.d(LOG_TAG, "Configure multiple zones");
					String[] zoneIds = AdsData.AdColony.zoneIds.split(";");
					if (AdColony.configure(BBBAds.getActivity(), appOptions, AdsData.AdColony.appId, zoneIds))
					{
						Log.d(LOG_TAG, "AdColony is configured");
						isAdColonyConfigured = true;
					}
				}
				else
				{
					Log.d(LOG_TAG, "Configure single zone");
					if (AdColony.configure(BBBAds.getActivity(), appOptions, AdsData.AdColony.appId, AdsData.AdColony.zoneIds))
					{
						Log.d(LOG_TAG, "AdColony is configured");
						isAdColonyConfigured = true;
					}
				}
			}
		});
	}

	public void initReal(String id)
	{
		Log.d(LOG_TAG, "initAdColony");
		// params comes from BBBNetwork. Without zone_id, neither the reward listener nor the
		// interstitial listener is set for this instance.
		if ( params.containsKey("zone_id") )
		{
			mZoneId = params.get("zone_id");
			Log.d(LOG_TAG, "zone: " + mZoneId);

			// The update runs only when the id changes. Because userId is static, a second
			// instance with the same id skips it.
			if (!id.equals(userId))
			{
				userId = id;
				AdColonyAppOptions appOptions = AdColony.getAppOptions().setUserID(userId);
				AdColony.setAppOptions(appOptions);
				Log.d(LOG_TAG, "user id changed: " + userId);
			}

			AdColony.setRewardListener(this);
			listener = new AdColonyListener(this);
		}
		else
		{
			mZoneId = null;
		}
	}
	public void load(String url)
	{
		if (isAdColonyConfigured)
		{
			if(mZoneId != null)
			{
				Log.d(LOG_TAG, "requestInterstitial for zone " + mZoneId);
				// The options are kept in the static field because onExpiring reuses them when it
				// requests a replacement ad.
				ad_options = new AdColonyAdOptions().enableResultsDialog(true);
				AdColony.requestInterstitial(mZoneId, listener, ad_options);
			}
			else
			{
				Log.d(LOG_TAG, "loadFailed: zone id is not set");
				BBBNetworkEvent error =  BBBNetworkEvent.NETWORK_MISSING_DATA;
				// The reason is added to the shared constant's data and stays there until the next
				// getData call hands it over.
				error.addData("reason", "zone id not set");
				BBBMediator.loadFailed(this, error);
			}
		}
		else
		{
			Log.d(LOG_TAG, "loadFailed: network not configured");
			BBBNetworkEvent error =  BBBNetworkEvent.NETWORK_NOT_READY;
			error.addData("reason", "network not configured");
			BBBMediator.loadFailed(this, error);
		}
	}
	public void show(String url)
	{
		if (isAdColonyConfigured)
		{
			if(mZoneId != null)
			{
				// type comes from BBBNetwork. Only VIDEO and REWARD can be shown here; any other
				// type reports NETWORK_UNKNOWN_AD_TYPE.
				if (type == BBBNetwork.AdType.VIDEO || type == BBBNetwork.AdType.REWARD)
				{
					// onRequestFilled stores adcolonyAd; onClosed and onExpiring set it back to null,
					// and a show then fails as not ready.
					if (adcolonyAd != null)
						adcolonyAd.show();
					else
						BBBMediator.showFailed(this, BBBNetworkEvent.NETWORK_NOT_READY);
				}
				else
				{
					BBBMediator.showFailed(this, BBBNetworkEvent.NETWORK_UNKNOWN_AD_TYPE);
				}
			}
			else
			{
				Log.d(LOG_TAG, "showFailed: zone id is not set");
				BBBNetworkEvent error =  BBBNetworkEvent.NETWORK_MISSING_DATA;
				error.addData("reason", "zone id not set");
				BBBMediator.showFailed(this, error);
			}
		}
		else
		{
			BBBNetworkEvent error =  BBBNetworkEvent.NETWORK_NOT_READY;
			error.addData("reason", "network not configured");
			BBBMediator.showFailed(this, error);
		}
	}


	/* Helper methods */
	public static String getOptions()
	{
		// The string is built on first call and cached. For example, game version 1.2 gives
		// "version:1.2,store:google".
		if (mOptions == null)
		{
			mOptions = "version:" + BBBDeviceDataGrabber.getGameVersionName() + ",store:";

			mOptions += "google";
		}

		return mOptions;
	}

	/* Listeners */
	public void onReward(AdColonyReward reward)
	{
		// Only logs the reward; nothing is passed to the mediator.
		Log.d(LOG_TAG, "onReward for zone " + reward.getZoneID());
	}

	public class AdColonyListener extends AdColonyInterstitialListener
	{
		BBBAdColony mAdcolony;

		public AdColonyListener(BBBAdColony adcolony)
		{
			mAdcolony = adcolony;
		}

		@Override
		public void onRequestFilled(AdColonyInterstitial ad)
		{
			Log.d(LOG_TAG, "onRequestFilled for zone " + ad.getZoneID());
			// Stores the ad before reporting success, so a show triggered by loadSucceeded finds
			// it set.
			adcolonyAd = ad;
			BBBMediator.loadSucceeded(mAdcolony);
		}

		@Override
		public void onRequestNotFilled(AdColonyZone zone)
		{
			Log.d(LOG_TAG, "onRequestNotFilled for zone " + zone.getZoneID());
			// An invalid zone, a type other than VIDEO or REWARD, and a valid zone with no fill
			// each report a load failure.
			if (!zone.isValid())
			{
				Log.d(LOG_TAG, "NETWORK_LOAD_CALL_FAILED");
				BBBMediator.loadFailed(mAdcolony, BBBNetworkEvent.NETWORK_LOAD_CALL_FAILED);
			}
			else if (mAdcolony.type != BBBNetwork.AdType.VIDEO && mAdcolony.type != BBBNetwork.AdType.REWARD)
			{
				Log.d(LOG_TAG, "NETWORK_UNKNOWN_AD_TYPE");
				BBBMediator.loadFailed(mAdcolony, BBBNetworkEvent.NETWORK_UNKNOWN_AD_TYPE);
			}
			else
			{
				Log.d(LOG_TAG, "NETWORK_LOAD_CALL_FAILED: no fill");
				BBBMediator.loadFailed(mAdcolony, BBBNetworkEvent.NETWORK_LOAD_CALL_FAILED);
			}
		}

		@Override
		public void onOpened(AdColonyInterstitial ad)
		{
			// Reports a show only when the opened ad's zone matches this instance's zone. onClosed
			// below reports the dismissal without that check.
			if ( ad.getZoneID().equals(mAdcolony.mZoneId) )
			{
				adShown = true;
				Log.d(LOG_TAG, "onOpened for zone " + ad.getZoneID());
				BBBMediator.showSucceeded(mAdcolony);
			}
		}

		@Override
		public void onClosed(AdColonyInterstitial ad)
		{
			adShown = false;
			Log.d(LOG_TAG, "onClosed for zone " + ad.getZoneID());

			BBBMediator.dismissed(mAdcolony);

			adcolonyAd = null;
		}

		@Override
		public void onExpiring(AdColonyInterstitial ad)
		{
			// If the ad expires before it is shown, it is dropped and a new one is requested with
			// this same listener. A fill then reaches onRequestFilled and reports loadSucceeded
			// again.
			if (!adShown)
			{
				Log.d(LOG_TAG, "onExpiring for zone " + ad.getZoneID());
				adcolonyAd = null;
				AdColony.requestInterstitial(mAdcolony.mZoneId, this, ad_options);
			}
			else
			{
				Log.d(LOG_TAG, "ad just expired after showing for zone " + ad.getZoneID());
			}
		}
	}
}
