// Stand-in for the AdColony SDK's filled ad: showing it opens, rewards and closes at once.
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;

public class AdColonyInterstitial
{
	private final String zoneId;
	private final AdColonyInterstitialListener listener;

	AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener)
	{
		this.zoneId = zoneId;
		this.listener = listener;
	}

	public String getZoneID()
	{
		return zoneId;
	}

	/**
	 * Always returns true, even for an ad shown before, where the SDK returns false for an ad
	 * already shown or expired.
	 */
	public boolean show()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onOpened(AdColonyInterstitial.this);
				if (AdColony.rewardListener != null)
					AdColony.rewardListener.onReward(new AdColonyReward(zoneId));
				listener.onClosed(AdColonyInterstitial.this);
			}
		});
		return true;
	}
}
