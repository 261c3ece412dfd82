package com.dradavex.ads;

import android.util.Log;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

/**
 * Tapjoy as one mediation network. Each instance holds its own TJPlacement; the SDK key, user id
 * and pending GCM sender are static and shared.
 */
public class BBBTapjoy extends BBBNetwork implements TJPlacementListener, TJPlacementVideoListener
{
	private static final String LOG_TAG        = "BBBTapjoy";

	private TJPlacement         tapjoyPlacement = null;
	/**
	 * True when show() had to request content first. The request callbacks then show the content
	 * instead of reporting a load, and send failures to showFailed.
	 */
	private boolean             autoShowPlacement;
	private static String       mSdkKey        = null;
	private static String       mUserID        = null;
	private static String       mSenderId      = null;
	private static ConnectListener  connectListener= null;
	private static RewardListener   rewardListener = null;

	public static boolean enableOnFirstInstall = true;

	// Call to set user
	public void initReal(final String userid)
	{
		Log.d(LOG_TAG, "initReal");

		// setUser ignores ids that fail validUserID, so an invalid id keeps the previous user.
		BBBAds.getActivity().runOnUiThread(new Runnable() {
		@Override
			public void run()
			{
				// Reaquire user
				setUser(userid);

				// Attempt to poll points
				if (validUserID(mUserID))
					updatePoints();
			}
		});
	}

	// Call to request tapjoy content
	public void load(String event)
	{
		Log.d(LOG_TAG, "load");

		// Check for network not ready errors
		if (!Tapjoy.isConnected())
		{
			Log.e(LOG_TAG, "ERROR: Tapjoy not ready");
			BBBMediator.loadFailed(this, BBBNetworkEvent.NETWORK_NOT_READY);
		}
		else
		{
			// Set user
			if (validUserID(mUserID))
			{
				Tapjoy.setUserID(mUserID);
				Log.d(LOG_TAG, "Tapjoy.setUserID: " + mUserID);
			}

			// Add new event
			if (tapjoyPlacement == null)
			{
				Log.d(LOG_TAG, "load placement " + placement);
				// A placement is created only when none is pending. Callbacks clear it after a
				// failure, no content, or a dismissal, so the next load starts over.
				tapjoyPlacement = new TJPlacement(BBBAds.getContext(), placement, this);
				tapjoyPlacement.setVideoListener(this);
				autoShowPlacement = false;
				tapjoyPlacement.requestContent();
			}
			else
			{
				Log.d(LOG_TAG, "currently loading " + tapjoyPlacement.getName());
				// While a request is still in flight nothing is reported here; onRequestSuccess
				// reports the result.
				if (tapjoyPlacement.isContentReady())
					BBBMediator.loadSucceeded(this);
			}
		}
	}

	// Call to request tapjoy content
	public void show(String event)
	{
		Log.d(LOG_TAG, "show");

		// Check for network not ready errors
		if (!Tapjoy.isConnected())
		{
			Log.e(LOG_TAG, "ERROR: Tapjoy not ready");
			BBBMediator.showFailed(this, BBBNetworkEvent.NETWORK_NOT_READY);
		}
		else
		{
			// Set user
			if (validUserID(mUserID))
			{
				Tapjoy.setUserID(mUserID);
				Log.d(LOG_TAG, "Tapjoy.setUserID: " + mUserID);
			}

			// Add new event
			if (tapjoyPlacement == null)
			{
				Log.d(LOG_TAG, "load event " + placement);
				tapjoyPlacement = new TJPlacement(BBBAds.getContext(), placement, this);
				tapjoyPlacement.setVideoListener(this);
				// No content has been loaded yet, so it is requested here and onRequestSuccess
				// shows it.
				autoShowPlacement = true;
				tapjoyPlacement.requestContent();
			}
			else
			{
				Log.d(LOG_TAG, "show event " + placement);
				// Shows the placement from an earlier load and assumes its content has arrived.
				tapjoyPlacement.showContent();
			}
		}
	}

	public static void setGcmSender(String senderID)
	{
		// Before the connection succeeds, the sender id is held and applied in onConnectSuccess.
		// Only the latest held value is kept.
		if (Tapjoy.isConnected())
			Tapjoy.setGcmSender(senderID);
		else
			mSenderId = senderID;
	}


	public static void completeAction(String events)
	{
		// Actions completed before the connection are logged and dropped.
		if (!Tapjoy.isConnected())
		{
			Log.e(LOG_TAG, "ERROR: Tapjoy not ready");
			return;
		}

		Tapjoy.actionComplete(events);
	}

	public static void getTapjoyPoints ()
	{
		// Request the updated point balance from the server
		// The points would be then passed to the game using sendTapjoyPoints
		updatePoints ();
	}

	/* Lifecycle methods */

	// Call on start of application
	public static void onCreate()
	{
		Log.d(LOG_TAG, "onCreate");

		// Set Sdk Key
		mSdkKey = AdsData.Tapjoy.sdkKey;

		// Create connect listener
		connectListener = new ConnectListener();

		// Create reward listener
		rewardListener = new RewardListener();

		// Init
		Tapjoy.connect(BBBAds.getContext(), mSdkKey, null, connectListener);

		// mUserID is set only by setUser on an instance, so this applies only if a user was set
		// before onCreate.
		if (validUserID(mUserID))
		{
			Tapjoy.setUserID(mUserID);
			Log.d(LOG_TAG, "Tapjoy.setUserID: " + mUserID);
		}
	}

	public static void onStart ()
	{
		Log.d(LOG_TAG, "onStart");
		Tapjoy.onActivityStart(BBBAds.getActivity());
	}

	public static void onStop ()
	{
		Log.d(LOG_TAG, "onStop");
		Tapjoy.onActivityStop(BBBAds.getActivity());
	}

	/* Listeners */
	public void onRequestSuccess(TJPlacement placement)
	{
		Log.d(LOG_TAG, "onRequestSuccess " + placement.isContentAvailable());

		if (!placement.isContentAvailable())
		{
			// autoShowPlacement picks the mediator callback that matches whether show() or load()
			// started the request.
			if (autoShowPlacement)
				BBBMediator.showFailed(this, BBBNetworkEvent.NETWORK_SHOW_CALL_FAILED);
			else
				BBBMediator.loadFailed(this, BBBNetworkEvent.NETWORK_LOAD_CALL_FAILED);
			// Cleared so the next load or show builds a fresh placement.
			tapjoyPlacement = null;

		}
		else
		{
			if (autoShowPlacement)
				placement.showContent();
			else
				BBBMediator.loadSucceeded(this);
		}
	}

	public void onRequestFailure(TJPlacement placement, TJError adError)
	{
		Log.d(LOG_TAG, "onRequestFailure " + adError.code + ": " + adError.message);

		BBBNetworkEvent error =  BBBNetworkEvent.NETWORK_ERROR_CALLBACK;
		// These keys are written onto the shared NETWORK_ERROR_CALLBACK constant and go with this
		// report only.
		error.addData("errorCode",  adError.code);
		error.addData("errorMsg",   adError.message);

		if (autoShowPlacement)
			BBBMediator.showFailed(this, error);
		else
			BBBMediator.loadFailed(this, error);

		tapjoyPlacement = null;
	}

	public void onContentReady(TJPlacement placement)
	{
		Log.d(LOG_TAG, "contentIsReady");
	}

	public void onContentShow(TJPlacement placement)
	{
		Log.d(LOG_TAG, "onContentShow");
		BBBMediator.showSucceeded(this);
	}

	public void onContentDismiss(TJPlacement placement)
	{
		Log.d(LOG_TAG, "onContentDismiss");
		BBBMediator.dismissed(this);

		// Attempt to poll points
		if (validUserID(mUserID))
			updatePoints();

		// Cleared after dismissal so the next load requests new content instead of reusing the
		// spent placement.
		tapjoyPlacement = null;
	}

	@Override
	public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId)
	{
		Log.d(LOG_TAG, "onPurchaseRequest: " + productId);
	}

	@Override
	public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity)
	{
		Log.d(LOG_TAG, "onRewardRequest: " + itemId);
	}

	/* Helper methods */
	private static boolean validUserID(String id)
	{
		// Null, empty and "0" all count as no user. "0" is also the default AdColony reads when no
		// id is stored.
		return (id != null && !id.isEmpty() && !id.equals("0"));
	}
	private static void updatePoints()
	{
		Log.d(LOG_TAG, "updatePoints");

		// Check for network not ready errors
		if (!Tapjoy.isConnected())
		{
			Log.e(LOG_TAG, "ERROR: Tapjoy not ready");
		}
		else
		{
			// Poll point total and send points back to the game
			Tapjoy.getCurrencyBalance(rewardListener);
		}
	}

	private void setUser(String id)
	{
		if (validUserID(id) )
		{
			Log.d(LOG_TAG, "setUser " + id);
			mUserID = id;
		}
	}


	// Video listener implementation
	@Override
	public void onVideoStart(TJPlacement placement)
	{
		Log.d(LOG_TAG, "onVideoStart");
	}

	@Override
	public void onVideoComplete(TJPlacement placement)
	{
		Log.d(LOG_TAG, "onVideoComplete for " + placement.getName());
	}

	@Override
	public void onVideoError(TJPlacement placement, String message)
	{
		Log.d(LOG_TAG, "onVideoError for " + placement.getName() + ": " + message);
	}

	/* Listener classes */
	private static class RewardListener implements TJGetCurrencyBalanceListener
	{
		@Override
		public void onGetCurrencyBalanceResponse(String currencyName, int pointTotal)
		{
			//  Server response to request for tapjoy points, this gives total points on server
			Log.d(LOG_TAG, "onGetCurrencyBalanceResponse: " + currencyName + ":" + pointTotal);

			// Pass points to the game
			BBBAds.sendTapjoyPoints(pointTotal);
		}

		@Override
		public void onGetCurrencyBalanceResponseFailure(String error)
		{
			// Server has failed to respond to request for balance
			Log.e(LOG_TAG, "onGetCurrencyBalanceResponseFailure: " + error);
		}
	}

	private static class ConnectListener implements TJConnectListener
	{
		public void onConnectSuccess()
		{
			Log.d(LOG_TAG, "onConnectSuccess ");

			// Applies a sender id that arrived before the connection, then clears it so it is sent
			// only once.
			if (mSenderId != null)
			{
				Tapjoy.setGcmSender(mSenderId);
				mSenderId = null;
			}
		}

		public void onConnectFailure()
		{
			Log.e(LOG_TAG, "onConnectFailure ");
		}
	}

}
