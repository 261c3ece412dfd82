/*
 * Holds compile-time settings for the ad networks: a GCM sender id and, for each network, an
 * enabled flag plus the keys or ids its adapter reads. In the code shown, BBBAdColony.onCreate
 * reads the AdColony app id and zone list, and BBBTapjoy.onCreate reads the Tapjoy SDK key.
 * localMediation is a JSON text that describes one placement and its ranked networks.
 */
package com.dradavex.ads;

public class AdsData
{
	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Each nested class groups one network's settings. Their fields are compile-time constants,
	 * which is what lets a non-static inner class declare static fields.
	 */
	public class NewsFlash
	{

		public static final boolean enabled  = true;

		public static final String  apiKey   = "YOUR_NEWSFLASH_API_KEY";

	}
	public class AdColony
	{
		public static final boolean  enabled   			                                  = true;

		public static final String   appId     			                                  = "YOUR_ADCOLONY_APP_ID";

		/**
		 * Holds a single zone id, or several ids joined with ';'. BBBAdColony.onCreate looks for
		 * ';': if it finds one, it splits the string (for example "z1;z2" gives two zones) and
		 * configures all of them; otherwise it passes the whole string as one zone.
		 */
		public static final String   zoneIds		                                      = "YOUR_ADCOLONY_ZONE_ID";

	}
	public class AmazonAds
	{
		public static final boolean enabled                                               = false;
		public static final String  appKey		                                          = "EMPTY";
	}
	public class AppLovin
	{
		public static final boolean enabled                                               = true;
		public static final String  sdkKey                                                = "YOUR_APPLOVIN_SDK_KEY";
	}
	public class Supersonic
	{
		public static final boolean enabled                                               = false;
		public static final String  appKey                                                = "EMPTY";
	}
	
	public class Vungle
	{
		public static final boolean enabled                                               = true;
		public static final String  appID                                                 = "YOUR_VUNGLE_APP_ID";
	}
	public class TrialPay
	{
		public static final boolean enabled                                               = false;
		public static final String  appKey                                                = "EMPTY";
	}
	public class Tapjoy
	{
		public static final boolean enabled                                               = true;
		public static final String  sdkKey                                                = "YOUR_TAPJOY_SDK_KEY";
	}
	public class UnityAds
	{
		public static final boolean enabled                                               = false;
		public static final String  appID                                                 = "EMPTY";
	}

	public class MoPub
	{
		public static final boolean enabled                                               = false;
	}

	public class FacebookAds
	{
		public static final boolean enabled                                               = true;
	}

	/**
	 * Defines placement unlock_drawing, of type priority, with AdColony at rank 1 for video. Its
	 * params object carries zone_id, the key that BBBAdColony.initReal looks up in params. That
	 * zone_id and AdColony.zoneIds are separate strings, so editing one leaves the other as it
	 * was.
	 */
	public static final String localMediation = "{"
												+ "\"uaid\":0,"
												+ "\"mediationid\":0,"
												+ "\"mediation\":["
												+ "{"
												+ "\"placement\":\"unlock_drawing\","
												+ "\"type\":\"priority\","
												+ "\"description\":\"unlock_drawing\","
												+ "\"networks\":["
												+ "{"
												+ "\"name\":\"AdColony\","
												+ "\"rank\":\"1\","
												+ "\"type\":\"video\","
												+ "\"params\":{"
												+ "\"zone_id\":\"YOUR_ADCOLONY_ZONE_ID\""
												+ "}"
												+ "}"
												+ "]"
												+ "}"
												+ "]"
												+ "}";
}
