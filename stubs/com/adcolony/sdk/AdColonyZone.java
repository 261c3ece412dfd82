// Stand-in for the AdColony SDK's zone: valid when it was configured.
package com.adcolony.sdk;

public class AdColonyZone
{
	private final String zoneId;
	private final boolean valid;

	AdColonyZone(String zoneId, boolean valid)
	{
		this.zoneId = zoneId;
		this.valid = valid;
	}

	public String getZoneID()
	{
		return zoneId;
	}

	public boolean isValid()
	{
		return valid;
	}
}
