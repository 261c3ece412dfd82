/*
 * Holds the fields that BBBMediator fills in for each placement, and the three calls it makes:
 * initReal when a config is read and when the user changes, load during the waterfall, and show
 * once the ad has loaded.
 */
package com.dradavex.ads;

import java.util.HashMap;
import java.util.Map;

/**
 * One ad network of a mediated placement. BBBMediator sets the placement, the ad type (null for a
 * type the config names that is neither video nor reward) and the config's params, then calls
 * initReal with the user id.
 */
public abstract class BBBNetwork
{
	public enum AdType
	{
		VIDEO,
		REWARD
	}

	public String              placement;
	public AdType              type;
	/**
	 * Filled from the config's params object, one string per key, and empty when the config has
	 * none.
	 */
	public Map<String, String> params = new HashMap<String, String>();

	public abstract void initReal(String userId);

	public abstract void load(String url);

	public abstract void show(String url);
}
