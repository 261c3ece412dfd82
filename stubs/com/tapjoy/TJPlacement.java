// Stand-in for the Tapjoy SDK's placement: requests content while connected, and showing it plays a
// video through to its dismissal.
package com.tapjoy;

import android.content.Context;

public class TJPlacement
{
	private final String name;
	private final TJPlacementListener listener;
	private TJPlacementVideoListener videoListener;
	private boolean contentAvailable;
	private boolean contentReady;

	public TJPlacement(Context context, String name, TJPlacementListener listener)
	{
		this.name = name;
		this.listener = listener;
	}

	public String getName()
	{
		return name;
	}

	public void setVideoListener(TJPlacementVideoListener videoListener)
	{
		this.videoListener = videoListener;
	}

	public boolean isContentAvailable()
	{
		return contentAvailable;
	}

	public boolean isContentReady()
	{
		return contentReady;
	}

	public void requestContent()
	{
		Tapjoy.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (!Tapjoy.isConnected())
				{
					listener.onRequestFailure(TJPlacement.this, new TJError(-1, "not connected"));
					return;
				}
				// Availability comes from a shared static Tapjoy flag, not from a server reply as
				// in the SDK.
				contentAvailable = Tapjoy.contentAvailable;
				listener.onRequestSuccess(TJPlacement.this);
				if (contentAvailable)
				{
					contentReady = true;
					listener.onContentReady(TJPlacement.this);
				}
			}
		});
	}

	public void showContent()
	{
		if (!contentReady)
			return;
		contentReady = false;
		Tapjoy.post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onContentShow(TJPlacement.this);
				if (videoListener != null)
				{
					videoListener.onVideoStart(TJPlacement.this);
					// onVideoComplete always follows onVideoStart here; the SDK can report
					// onVideoError instead.
					videoListener.onVideoComplete(TJPlacement.this);
				}
				listener.onContentDismiss(TJPlacement.this);
			}
		});
	}
}
