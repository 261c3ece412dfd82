// Stand-in for the AdColony SDK's app options: holds the user id.
package com.adcolony.sdk;

public class AdColonyAppOptions
{
	String userId;

	public AdColonyAppOptions setUserID(String userId)
	{
		this.userId = userId;
		return this;
	}
}
