/*
 * Turns a mediation config into an ordered list of network objects for each placement, then drives
 * each load through that list. ask posts a timeout and calls the network, whose answer comes back
 * through loadSucceeded or loadFailed. answers() drops any reply from a network that is no longer
 * the one asked. The maps networks, loading and loaded are shared by all these calls and replaced
 * by init; a successful load parks its network in loaded until show takes it out.
 */
package com.dradavex.ads;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Runs each placement of a mediation config as a waterfall: its networks are asked to load in rank
 * order, and one that fails, or stays silent for LOAD_TIMEOUT_MILLIS, hands on to the next. Every
 * outcome goes to the game object UNITY_GAME_OBJECT, a failure as JSON with the event's code,
 * message and data.
 */
public class BBBMediator
{
	private static final String LOG_TAG             = "BBBMediator";
	public static final String  UNITY_GAME_OBJECT   = "BBBAds";
	public static final long    LOAD_TIMEOUT_MILLIS = 10000;

	/**
	 * Every timeout runs on the main looper, with the asked network as its token, so that
	 * answers() can cancel it.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static Map<String, List<BBBNetwork>> networks = new HashMap<String, List<BBBNetwork>>();
	/** The network asked to load each placement, until it answers. */
	private static Map<String, BBBNetwork> loading = new HashMap<String, BBBNetwork>();
	/** The network that loaded each placement, until it is shown. */
	private static Map<String, BBBNetwork> loaded = new HashMap<String, BBBNetwork>();

	/**
	 * Reads a config of the form of AdsData.localMediation. Networks with no class here, or that
	 * AdsData switches off, are left out.
	 */
	public static void init(String config, String userId)
	{
		// Fresh maps drop all state of the previous config, so a late answer or timeout from an
		// old network no longer matches loading and is ignored.
		networks = new HashMap<String, List<BBBNetwork>>();
		loading = new HashMap<String, BBBNetwork>();
		loaded = new HashMap<String, BBBNetwork>();
		try
		{
			JSONArray mediation = new JSONObject(config).getJSONArray("mediation");
			for (int i = 0; i < mediation.length(); i++)
			{
				JSONObject entry = mediation.getJSONObject(i);
				String placement = entry.getString("placement");
				JSONArray list = entry.getJSONArray("networks");
				List<JSONObject> ranked = new ArrayList<JSONObject>();
				for (int j = 0; j < list.length(); j++)
					ranked.add(list.getJSONObject(j));
				// Ranks are read with optInt, so the string '2' counts as 2 and a missing rank as
				// 0. The sort is stable, so equal ranks keep their config order. For example,
				// Vungle with rank 2 listed before AdColony with rank 1 is asked as AdColony, then
				// Vungle.
				Collections.sort(ranked, new Comparator<JSONObject>()
				{
					@Override
					public int compare(JSONObject a, JSONObject b)
					{
						return a.optInt("rank") - b.optInt("rank");
					}
				});

				List<BBBNetwork> placementNetworks = new ArrayList<BBBNetwork>();
				for (JSONObject item : ranked)
				{
					BBBNetwork network = create(item.getString("name"));
					if (network == null)
					{
						Log.d(LOG_TAG, "no network " + item.getString("name"));
						continue;
					}
					network.placement = placement;
					// An unknown type such as 'banner' becomes null, and the network is still
					// added.
					network.type = adType(item.optString("type"));
					JSONObject params = item.optJSONObject("params");
					if (params != null)
					{
						for (Iterator<String> keys = params.keys(); keys.hasNext(); )
						{
							String key = keys.next();
							network.params.put(key, params.getString(key));
						}
					}
					// Each network gets initReal here once, with the stored id or "0".
					network.initReal(userId);
					placementNetworks.add(network);
				}
				networks.put(placement, placementNetworks);
			}
		}
		catch (JSONException e)
		{
			// A JSON error ends the parse: placements stored before it stay, while the one being
			// read and all later ones are lost.
			Log.e(LOG_TAG, "mediation config: " + e.getMessage());
		}
	}

	private static BBBNetwork create(String name)
	{
		// Names match without regard to case; a disabled or unknown network gives null and is
		// skipped.
		if (name.equalsIgnoreCase("AdColony") && AdsData.AdColony.enabled)
			return new BBBAdColony();
		if (name.equalsIgnoreCase("Tapjoy") && AdsData.Tapjoy.enabled)
			return new BBBTapjoy();
		if (name.equalsIgnoreCase("Vungle") && AdsData.Vungle.enabled)
			return new BBBVungle();
		return null;
	}

	private static BBBNetwork.AdType adType(String name)
	{
		for (BBBNetwork.AdType type : BBBNetwork.AdType.values())
		{
			if (type.name().equalsIgnoreCase(name))
				return type;
		}
		return null;
	}

	public static void setUserId(String userId)
	{
		// Calls initReal again on every network object, so a network listed under several
		// placements gets the id once per listing.
		for (List<BBBNetwork> placementNetworks : networks.values())
		{
			for (BBBNetwork network : placementNetworks)
				network.initReal(userId);
		}
	}

	public static void load(String placement)
	{
		// Any ad loaded earlier for the placement is forgotten first, so show cannot use it while
		// this load runs.
		loaded.remove(placement);
		// This NETWORK_NOT_READY failure is what the game hears when the placement is unknown or
		// has no networks.
		ask(placement, 0, failure(placement, BBBNetworkEvent.NETWORK_NOT_READY));
	}

	/** Asks the network of that rank, or tells the game that the load failed when none is left. */
	private static void ask(String placement, int rank, String lastFailure)
	{
		List<BBBNetwork> placementNetworks = networks.get(placement);
		if (placementNetworks == null || rank >= placementNetworks.size())
		{
			loading.remove(placement);
			UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, "onAdLoadFailed", lastFailure);
			return;
		}
		final BBBNetwork network = placementNetworks.get(rank);
		// From now on, answers from any other network for this placement are dropped.
		loading.put(placement, network);
		// Posted before load, which may answer at once.
		handler.postAtTime(new Runnable()
		{
			@Override
			public void run()
			{
				loadFailed(network, BBBNetworkEvent.MEDIATION_LOAD_TIMEOUT);
			}
		}, network, SystemClock.uptimeMillis() + LOAD_TIMEOUT_MILLIS);
		Log.d(LOG_TAG, "load " + placement + " from " + network.getClass().getSimpleName());
		network.load(placement);
	}

	/** True when the network is the one asked for its placement; its timeout is then cancelled. */
	private static boolean answers(BBBNetwork network)
	{
		if (loading.get(network.placement) != network)
			return false;
		// Removes every pending timeout that used this network as its token.
		handler.removeCallbacksAndMessages(network);
		loading.remove(network.placement);
		return true;
	}

	public static void loadSucceeded(BBBNetwork network)
	{
		if (answers(network))
		{
			loaded.put(network.placement, network);
			UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, "onAdLoaded", network.placement);
		}
	}

	public static void loadFailed(BBBNetwork network, BBBNetworkEvent event)
	{
		// Read at once, so that the event's data goes to no later report.
		String failure = failure(network.placement, event);
		if (answers(network))
		{
			Log.d(LOG_TAG, network.getClass().getSimpleName() + " failed to load " + network.placement + ": " + event);
			// indexOf gives this network's rank, so adding one asks the next network. The failure
			// just read is the one reported if no network is left. For example, if AdColony at
			// index 0 fails with 203, Vungle at index 1 is asked.
			ask(network.placement, networks.get(network.placement).indexOf(network) + 1, failure);
		}
	}

	/** Shows the ad of the network that loaded the placement. */
	public static void show(String placement)
	{
		// remove lets each loaded ad be shown only once; a second show fails with
		// NETWORK_NOT_READY, code 205 in BBBAdsTest.
		BBBNetwork network = loaded.remove(placement);
		if (network == null)
			UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, "onAdShowFailed", failure(placement, BBBNetworkEvent.NETWORK_NOT_READY));
		else
			network.show(placement);
	}

	public static void showSucceeded(BBBNetwork network)
	{
		// Show results are not checked against loading or loaded, so any network's callback
		// reaches the game.
		UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, "onAdShown", network.placement);
	}

	public static void showFailed(BBBNetwork network, BBBNetworkEvent event)
	{
		UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, "onAdShowFailed", failure(network.placement, event));
	}

	public static void dismissed(BBBNetwork network)
	{
		UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, "onAdDismissed", network.placement);
	}

	private static String failure(String placement, BBBNetworkEvent event)
	{
		JSONObject message = new JSONObject();
		try
		{
			// JSONObject keeps insertion order, so the text starts with placement and then code,
			// which BBBAdsTest's gameHeard relies on.
			message.put("placement", placement).put("code", event.getCode()).put("message", event.getMessage()).put("data", event.getData());
		}
		catch (JSONException e)
		{
			Log.e(LOG_TAG, "failure message: " + e.getMessage());
		}
		return message.toString();
	}
}
