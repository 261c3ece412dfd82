/*
 * Drives the ad calls the way the game does, through BBBAds and BBBMediator. Each test checks two
 * outputs: the game messages read by UnityHost.game, and the log lines that each network class
 * writes under its own tag. setUp gives every test a fresh activity, networks that have ads and
 * answer, and an empty log. mediate builds one-placement configs for the waterfall tests.
 */
package com.dradavex.ads;

import static com.dradavex.UnityHost.game;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.adcolony.sdk.AdColony;
import com.tapjoy.Tapjoy;
import com.vungle.publisher.VunglePub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;

/** The ad jobs as the game calls them, through BBBAds and the mediator to the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BBBAdsTest
{
	/**
	 * These entries are left open so that mediate, or a test, can add a rank and the closing
	 * brace; the JSON uses single quotes.
	 */
	private static final String ADCOLONY = "{'name':'AdColony','type':'reward','params':{'zone_id':'YOUR_ADCOLONY_ZONE_ID'}";
	private static final String TAPJOY   = "{'name':'Tapjoy','type':'reward'";
	private static final String VUNGLE   = "{'name':'Vungle','type':'reward'";

	private Activity activity;

	@Before
	public void setUp()
	{
		// The SDK classes' static switches outlive each test, so they are reset here: ads
		// available, AdColony answering loads, Tapjoy with content and no balance, and Vungle
		// views completed.
		AdColony.adsAvailable = true;
		AdColony.answering = true;
		Tapjoy.contentAvailable = true;
		Tapjoy.currencyBalance = 0;
		VunglePub.adsAvailable = true;
		VunglePub.viewCompleted = true;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		BBBAds.onCreate(activity);
		idle();
		// Cleared after onCreate and its idle, so a test sees only the logs and game messages it
		// causes itself.
		ShadowLog.clear();
	}

	@After
	public void tearDown()
	{
		BBBAds.onDestroy();
	}

	/** One placement "p" whose networks are ranked in the order given. */
	private static void mediate(String... networks)
	{
		StringBuilder config = new StringBuilder("{'mediation':[{'placement':'p','networks':[");
		for (int rank = 1; rank <= networks.length; rank++)
			config.append(rank > 1 ? "," : "").append(networks[rank - 1]).append(",'rank':'").append(rank).append("'}");
		BBBAds.setMediation(config.append("]}]}").toString());
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean gameHeard(String method, String placement, int code)
	{
		// Matches the start of a failure message, placement and then code. A comma must follow the
		// code, so code 20 does not match 205.
		return game().toString().contains("BBBAds." + method + "({\"placement\":\"" + placement + "\",\"code\":" + code + ",");
	}

	private static boolean logged(String tag, String message)
	{
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
		{
			// A prefix match, so a log message may go on past the text checked.
			if (item.msg.startsWith(message))
				return true;
		}
		return false;
	}

	private SharedPreferences userPrefs()
	{
		// Uses the same file name as BBBAds.userPrefs, so values written here are what BBBAds
		// reads.
		return activity.getSharedPreferences(activity.getPackageName() + ".bbb.user", Context.MODE_PRIVATE);
	}

	// Job 1; also Tapjoy holding the GCM sender until it connects.
	@Test
	public void startConfiguresEachNetworkWithTheStoredUser()
	{
		// commit writes at once, before the second onCreate reads the id.
		userPrefs().edit().putString("bbb.id", "stored").commit();
		BBBAds.onCreate(activity);
		assertTrue(logged("AdColony", "configured app YOUR_ADCOLONY_APP_ID zones [YOUR_ADCOLONY_ZONE_ID] user stored"));
		assertTrue(logged("Tapjoy", "connect YOUR_TAPJOY_SDK_KEY"));
		assertTrue(logged("Vungle", "init YOUR_VUNGLE_APP_ID"));
		assertFalse(logged("Tapjoy", "GCM sender YOUR_GCM_SENDER_ID"));
		idle();
		assertTrue(logged("Tapjoy", "GCM sender YOUR_GCM_SENDER_ID"));
	}

	// Jobs 2 and 3 on the built-in config.
	@Test
	public void loadAndShowTheBuiltInPlacement()
	{
		BBBAds.load("unlock_drawing");
		// The first idle lets the load answer, and the second plays the ad through, so the three
		// messages arrive in order.
		idle();
		BBBAds.show("unlock_drawing");
		idle();
		assertEquals(Arrays.asList("BBBAds.onAdLoaded(unlock_drawing)", "BBBAds.onAdShown(unlock_drawing)", "BBBAds.onAdDismissed(unlock_drawing)"), game());

		// Two placements share AdColony's one stored ad: once it has closed, the other fails to show.
		BBBAds.setMediation("{'mediation':[{'placement':'a','networks':[" + ADCOLONY + "}]},{'placement':'b','networks':[" + ADCOLONY + "}]}]}");
		BBBAds.load("a");
		BBBAds.load("b");
		idle();
		BBBAds.show("a");
		idle();
		BBBAds.show("b");
		assertTrue(gameHeard("onAdShowFailed", "b", 205));
	}

	// Job 4, and job 3's reward ads going out with the user.
	@Test
	public void userIdReachesEveryNetwork()
	{
		BBBAds.setMediation("{'mediation':[{'placement':'a','networks':[" + ADCOLONY + "}]},{'placement':'t','networks':[" + TAPJOY
				+ "}]},{'placement':'p','networks':[" + VUNGLE + "}]}]}");
		BBBAds.setUserId("u4");
		assertEquals("u4", userPrefs().getString("bbb.id", null));
		// AdColony logs the user at once, while Tapjoy logs it only when it loads and Vungle only
		// when it plays.
		assertTrue(logged("AdColony", "user u4"));
		BBBAds.load("t");
		assertTrue(logged("Tapjoy", "user u4"));
		BBBAds.load("p");
		BBBAds.show("p");
		assertTrue(logged("Vungle", "playAd p incentivized true user u4"));
	}

	@Test
	public void noUserIdsAreRefused()
	{
		mediate(VUNGLE);
		BBBAds.setUserId("u5");
		BBBAds.setUserId(null);
		BBBAds.setUserId("");
		BBBAds.setUserId("0");
		// null, empty and "0" were all refused, so the last good id is still stored and used.
		assertEquals("u5", userPrefs().getString("bbb.id", null));
		BBBAds.load("p");
		BBBAds.show("p");
		assertTrue(logged("Vungle", "playAd p incentivized true user u5"));
	}

	// Job 5.
	@Test
	public void tapjoyPointsReachTheGame()
	{
		Tapjoy.currencyBalance = 250;
		// The balance reaches the game only after the main looper runs.
		BBBTapjoy.getTapjoyPoints();
		idle();
		assertEquals(Arrays.asList("BBBAds.onTapjoyPoints(250)"), game());

		// Setting a player polls that player's balance.
		mediate(TAPJOY);
		idle();
		Tapjoy.currencyBalance = 300;
		BBBAds.setUserId("u6");
		idle();
		// Only the new balance is checked, since the list still holds the earlier 250.
		assertTrue(game().contains("BBBAds.onTapjoyPoints(300)"));
	}

	// Job 6.
	@Test
	public void tapjoyActionsCompleteOnceConnected()
	{
		BBBTapjoy.completeAction("level_1");
		assertTrue(logged("Tapjoy", "action complete level_1"));
	}

	// Job 7.
	@Test
	public void lifecycleReachesTapjoyAndVungle()
	{
		BBBAds.onStart();
		BBBAds.onStop();
		BBBAds.onPause();
		BBBAds.onResume();
		assertTrue(logged("Tapjoy", "activity start android.app.Activity"));
		assertTrue(logged("Tapjoy", "activity stop android.app.Activity"));
		assertTrue(logged("Vungle", "pause"));
		assertTrue(logged("Vungle", "resume"));
		// Destroy drops Vungle's listeners, so the end of an ad playing then reaches no one.
		mediate(VUNGLE);
		// Load and show run without idling, so the end of the ad is still queued when onDestroy
		// runs.
		BBBAds.load("p");
		BBBAds.show("p");
		BBBAds.onDestroy();
		idle();
		assertTrue(game().contains("BBBAds.onAdLoaded(p)"));
		assertFalse(game().contains("BBBAds.onAdShown(p)"));
	}

	// Job 8.
	@Test
	public void optionsGiveTheGameVersion()
	{
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "2.5";
		// The version set just before is the one returned, so the version name is read at call
		// time, not at onCreate.
		assertEquals("version:2.5,store:google", BBBAdColony.getOptions());
	}

	@Test
	public void waterfallFollowsRankAndMovesOnAfterAFailure()
	{
		// AdColony has rank 1 though it is listed second, so it is asked first. Its zone is not
		// configured, so it fails with 203, and Vungle, with rank 2, loads.
		BBBAds.setMediation("{'mediation':[{'placement':'p','networks':[" + VUNGLE + ",'rank':'2'},"
				+ "{'name':'AdColony','rank':'1','type':'video','params':{'zone_id':'not_configured'}}]}]}");
		BBBAds.load("p");
		idle();
		assertTrue(logged("BBBMediator", "BBBAdColony failed to load p: eventCode:203, eventMessage:Load call failed for this network."));
		BBBAds.show("p");
		assertTrue(logged("Vungle", "playAd p"));
	}

	@Test
	public void silentNetworkTimesOut()
	{
		AdColony.answering = false;
		mediate(ADCOLONY, TAPJOY);
		BBBAds.load("p");
		// At 9999 ms AdColony's timeout has not fired. One more millisecond reaches 10000, the
		// timeout fires, and Tapjoy, rank 2, loads at once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BBBMediator.LOAD_TIMEOUT_MILLIS - 1));
		assertFalse(game().contains("BBBAds.onAdLoaded(p)"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertTrue(game().contains("BBBAds.onAdLoaded(p)"));
	}

	// Vungle with nothing playable, then a silent AdColony: the game hears the last failure.
	@Test
	public void allNetworksFailing()
	{
		VunglePub.adsAvailable = false;
		AdColony.answering = false;
		mediate(VUNGLE, ADCOLONY);
		BBBAds.load("p");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BBBMediator.LOAD_TIMEOUT_MILLIS));
		// Vungle fails at once, so AdColony is asked next. After its 10000 ms timeout no network
		// is left, and the code reported, 100, belongs to the last failure, not Vungle's.
		assertTrue(gameHeard("onAdLoadFailed", "p", 100));
		assertFalse(game().contains("BBBAds.onAdLoaded(p)"));
	}

	@Test
	public void showWithNothingLoaded()
	{
		BBBAds.show("unlock_drawing");
		// No load was made, so show reports the NETWORK_NOT_READY failure.
		assertTrue(gameHeard("onAdShowFailed", "unlock_drawing", 205));
	}

	@Test
	public void unknownAdTypeFailsToShow()
	{
		// 'banner' is not an AdType, so the network gets a null type: the load still succeeds, and
		// only the show fails, with code 200.
		mediate("{'name':'AdColony','type':'banner','params':{'zone_id':'YOUR_ADCOLONY_ZONE_ID'}");
		BBBAds.load("p");
		idle();
		BBBAds.show("p");
		assertTrue(gameHeard("onAdShowFailed", "p", 200));
	}

	@Test
	public void tapjoyBeforeItConnects()
	{
		// A second onCreate starts a new Tapjoy connection, so until the looper runs, a load fails
		// at once with 205 and an action is dropped rather than held.
		BBBAds.onCreate(activity);
		mediate(TAPJOY);
		BBBAds.load("p");
		assertTrue(gameHeard("onAdLoadFailed", "p", 205));
		BBBTapjoy.completeAction("early");
		idle();
		assertFalse(logged("Tapjoy", "action complete early"));

		BBBAds.load("p");
		idle();
		// Restarting Tapjoy between load and show leaves the loaded content unusable, so the show
		// fails with 205.
		BBBTapjoy.onCreate();
		BBBAds.show("p");
		assertTrue(gameHeard("onAdShowFailed", "p", 205));
	}

	@Test
	public void tapjoyWithNoContent()
	{
		Tapjoy.contentAvailable = false;
		mediate(TAPJOY);
		BBBAds.load("p");
		idle();
		// With no content, Tapjoy's load fails with 203, and since there is no other network, that
		// is the failure the game hears.
		assertTrue(gameHeard("onAdLoadFailed", "p", 203));
	}

	@Test
	public void vungleViewLeftIncomplete()
	{
		VunglePub.viewCompleted = false;
		mediate(VUNGLE);
		BBBAds.load("p");
		BBBAds.show("p");
		idle();
		// An incomplete view still reports the ad as shown, then a show failure with 201 in place
		// of the dismissal.
		assertTrue(game().contains("BBBAds.onAdShown(p)"));
		assertTrue(gameHeard("onAdShowFailed", "p", 201));
		assertFalse(game().contains("BBBAds.onAdDismissed(p)"));
	}
}
