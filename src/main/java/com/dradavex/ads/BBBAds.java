/*
 * Gives the game one static entry point. onCreate keeps the activity, starts each network that
 * AdsData switches on, and then builds the mediation from AdsData.localMediation, so the context
 * and the stored user are usable only after it. Loads and shows pass straight to BBBMediator, and
 * each lifecycle call reaches only the networks that need it.
 */
package com.dradavex.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * What the game calls: starts the networks that AdsData switches on, loads and shows ads through
 * BBBMediator, keeps the user id, and hands on the activity's lifecycle.
 */
public class BBBAds
{
	private static final String LOG_TAG     = "BBBAds";
	private static final String USER_ID_KEY = "bbb.id";

	/**
	 * Set by onCreate; until then getContext, userPrefs and everything that reads the stored id
	 * throw a NullPointerException.
	 */
	private static Activity     mActivity;

	public static void onCreate(Activity activity)
	{
		Log.d(LOG_TAG, "onCreate");
		mActivity = activity;
		if (AdsData.AdColony.enabled)
			BBBAdColony.onCreate();
		if (AdsData.Tapjoy.enabled)
		{
			BBBTapjoy.onCreate();
			BBBTapjoy.setGcmSender(AdsData.GCM_SENDER_ID);
		}
		if (AdsData.Vungle.enabled)
			BBBVungle.onCreate();
		// Runs after the networks have started, and reads the stored id, so a user set in an
		// earlier session reaches every network from the start.
		setMediation(AdsData.localMediation);
	}

	/**
	 * Replaces the mediation config with one of the form of AdsData.localMediation.
	 */
	public static void setMediation(String config)
	{
		// With no id stored, "0" is passed, which is the same value setUserId refuses.
		BBBMediator.init(config, userPrefs().getString(USER_ID_KEY, "0"));
	}

	public static Activity getActivity()
	{
		return mActivity;
	}

	public static Context getContext()
	{
		return mActivity.getApplicationContext();
	}

	public static void load(String placement)
	{
		BBBMediator.load(placement);
	}

	public static void show(String placement)
	{
		BBBMediator.show(placement);
	}

	/**
	 * Stores the id where BBBAdColony.onCreate reads it and hands it to every network. Null, empty
	 * and "0" mean no user and are refused.
	 */
	public static void setUserId(String id)
	{
		if (id == null || id.isEmpty() || id.equals("0"))
		{
			Log.d(LOG_TAG, "setUserId: no user in \"" + id + "\"");
			return;
		}
		// apply writes in the background, but the in-memory value changes at once, so the next
		// userPrefs read already sees it.
		userPrefs().edit().putString(USER_ID_KEY, id).apply();
		// Reaches only the networks of the current config; a later setMediation reads the stored
		// id instead.
		BBBMediator.setUserId(id);
	}

	public static void sendTapjoyPoints(int points)
	{
		// The points go to the game as decimal text, so 250 arrives as "250", on the same game
		// object as the ad events.
		UnityPlayer.UnitySendMessage(BBBMediator.UNITY_GAME_OBJECT, "onTapjoyPoints", String.valueOf(points));
	}

	/* Activity lifecycle */
	public static void onStart()
	{
		if (AdsData.Tapjoy.enabled)
			BBBTapjoy.onStart();
	}

	public static void onStop()
	{
		if (AdsData.Tapjoy.enabled)
			BBBTapjoy.onStop();
	}

	public static void onPause()
	{
		if (AdsData.Vungle.enabled)
			BBBVungle.onPause();
	}

	public static void onResume()
	{
		if (AdsData.Vungle.enabled)
			BBBVungle.onResume();
	}

	public static void onDestroy()
	{
		if (AdsData.Vungle.enabled)
			BBBVungle.onDestroy();
	}

	private static SharedPreferences userPrefs()
	{
		// The file name comes from the package name, so package a.b uses a.b.bbb.user; BBBAdsTest
		// opens the same name.
		return getContext().getSharedPreferences(getContext().getPackageName() + ".bbb.user", Context.MODE_PRIVATE);
	}
}
