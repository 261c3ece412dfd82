// Stand-in for the Vungle SDK's ad config.
package com.vungle.publisher;

public class AdConfig
{
	boolean incentivized;
	String incentivizedUserId;
	String placement;

	public void setIncentivized(boolean incentivized)
	{
		this.incentivized = incentivized;
	}

	public void setIncentivizedUserId(String userId)
	{
		incentivizedUserId = userId;
	}

	/**
	 * Ignored here, as is setSoundEnabled; the SDK applies both to the ad.
	 */
	public void setOrientation(Orientation orientation)
	{
	}

	public void setPlacement(String placement)
	{
		this.placement = placement;
	}

	public void setSoundEnabled(boolean enabled)
	{
	}
}
