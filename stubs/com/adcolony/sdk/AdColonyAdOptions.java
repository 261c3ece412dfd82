// Stand-in for the AdColony SDK's ad options.
package com.adcolony.sdk;

public class AdColonyAdOptions
{
	/**
	 * Ignores enabled here; in the SDK it turns the result dialogs on or off.
	 */
	public AdColonyAdOptions enableResultsDialog(boolean enabled)
	{
		return this;
	}
}
