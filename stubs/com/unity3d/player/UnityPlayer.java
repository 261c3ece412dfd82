// Stand-in for the Unity engine's UnityPlayer: not the engine, only the one call the library makes.
// What would reach the game object's method is written to the log under the tag "Unity".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer
{
	/**
	 * Only logs here; Unity delivers the message to the game object's method.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}
}
