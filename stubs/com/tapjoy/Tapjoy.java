// Stand-in for the Tapjoy SDK: no ad or currency service, only what the library calls. Answers come
// later on the main thread, as the SDK's do; what the service would record is logged.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Hashtable;

public class Tapjoy
{
	/** The balance the currency service holds; a test may set it. */
	public static int currencyBalance = 0;
	/** Whether the content service has content for a placement; a test may clear it. */
	public static boolean contentAvailable = true;

	private static boolean connected;

	/**
	 * Always connects here and never calls onConnectFailure, unlike the SDK.
	 */
	public static void connect(Context context, String sdkKey, Hashtable<String, ?> flags, final TJConnectListener listener)
	{
		connected = false;
		Log.d("Tapjoy", "connect " + sdkKey);
		post(new Runnable()
		{
			@Override
			public void run()
			{
				connected = true;
				listener.onConnectSuccess();
			}
		});
	}

	static void post(Runnable runnable)
	{
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public static boolean isConnected()
	{
		return connected;
	}

	/**
	 * Only logs here; the SDK records the user id.
	 */
	public static void setUserID(String userId)
	{
		Log.d("Tapjoy", "user " + userId);
	}

	public static void setGcmSender(String senderId)
	{
		Log.d("Tapjoy", "GCM sender " + senderId);
	}

	public static void actionComplete(String actionId)
	{
		Log.d("Tapjoy", "action complete " + actionId);
	}

	public static void onActivityStart(Activity activity)
	{
		Log.d("Tapjoy", "activity start " + activity.getLocalClassName());
	}

	public static void onActivityStop(Activity activity)
	{
		Log.d("Tapjoy", "activity stop " + activity.getLocalClassName());
	}

	public static void getCurrencyBalance(final TJGetCurrencyBalanceListener listener)
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onGetCurrencyBalanceResponse("points", currencyBalance);
			}
		});
	}
}
