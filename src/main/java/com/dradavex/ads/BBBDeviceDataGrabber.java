/*
 * Reads the installed app's version name through the package manager, using BBBAds' application
 * context, so it works only after BBBAds.onCreate.
 */
package com.dradavex.ads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Facts about the device and the game read for the networks.
 */
public class BBBDeviceDataGrabber
{
	private static final String LOG_TAG = "BBBDeviceDataGrabber";

	public static String getGameVersionName()
	{
		Context context = BBBAds.getContext();
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e(LOG_TAG, "no package info: " + e.getMessage());
			// An unknown package gives an empty version rather than an exception.
			return "";
		}
	}
}
