// Stand-in for the Vungle SDK: no ad service, only what the library calls. Once initialised it holds
// a playable ad; playing one answers later on the main thread, as the SDK does.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VunglePub
{
	/** Whether the ad service has an ad to cache; a test may clear it. */
	public static boolean adsAvailable = true;
	/** Whether the user watches a played ad to its end; a test may clear it. */
	public static boolean viewCompleted = true;

	private static final VunglePub instance = new VunglePub();
	private final List<EventListener> listeners = new ArrayList<EventListener>();
	private boolean initialized;

	public static VunglePub getInstance()
	{
		return instance;
	}

	public void init(Context context, String appId)
	{
		Log.d("Vungle", "init " + appId);
		initialized = true;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				for (EventListener listener : new ArrayList<EventListener>(listeners))
					listener.onAdPlayableChanged(isAdPlayable());
			}
		});
	}

	public boolean isAdPlayable()
	{
		return initialized && adsAvailable;
	}

	public void playAd(AdConfig config)
	{
		Log.d("Vungle", "playAd " + config.placement + " incentivized " + config.incentivized + " user " + config.incentivizedUserId);
		final boolean playable = isAdPlayable();
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				for (EventListener listener : new ArrayList<EventListener>(listeners))
				{
					if (!playable)
						listener.onAdUnavailable("no ad cached");
					else
					{
						listener.onAdStart();
						listener.onAdEnd(viewCompleted, false);
					}
				}
			}
		});
	}

	public void addEventListeners(EventListener... added)
	{
		listeners.addAll(Arrays.asList(added));
	}

	public void removeEventListeners(EventListener... removed)
	{
		listeners.removeAll(Arrays.asList(removed));
	}

	public void clearEventListeners()
	{
		listeners.clear();
	}

	public void onPause()
	{
		Log.d("Vungle", "pause");
	}

	public void onResume()
	{
		Log.d("Vungle", "resume");
	}
}
