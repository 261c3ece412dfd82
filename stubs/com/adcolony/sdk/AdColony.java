// Stand-in for the AdColony SDK: no ad service, only what the library calls. Answers come later on
// the main thread, as the SDK's do.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class AdColony
{
	/** Whether the ad server has an ad for a configured zone; a test may clear it. */
	public static boolean adsAvailable = true;
	/** Whether the ad server answers a request at all; a test may clear it. */
	public static boolean answering = true;

	static AdColonyRewardListener rewardListener;
	private static final Set<String> zones = new HashSet<String>();
	private static AdColonyAppOptions appOptions;

	public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds)
	{
		zones.clear();
		zones.addAll(Arrays.asList(zoneIds));
		appOptions = options;
		Log.d("AdColony", "configured app " + appId + " zones " + zones + " user " + options.userId);
		// Always reports success here, unlike the SDK, whose configure can return false.
		return true;
	}

	public static AdColonyAppOptions getAppOptions()
	{
		return appOptions;
	}

	public static void setAppOptions(AdColonyAppOptions options)
	{
		appOptions = options;
		Log.d("AdColony", "user " + options.userId);
	}

	public static void setRewardListener(AdColonyRewardListener listener)
	{
		rewardListener = listener;
	}

	public static void requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener, AdColonyAdOptions options)
	{
		if (!answering)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (zones.contains(zoneId) && adsAvailable)
					listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
				else
					listener.onRequestNotFilled(new AdColonyZone(zoneId, zones.contains(zoneId)));
			}
		});
	}
}
