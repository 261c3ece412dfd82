/*
 * Checks SharingManager's sharing, platform and permission calls against one Robolectric activity,
 * using UnityHost's device actions for what the user and other apps do. Results are read from
 * three places: the next started activity, the latest toast, and the permission messages the game
 * receives. setUp saves a PNG in the cache directory before each test, so image shares have a real
 * file to use.
 */
package com.dradavex.sharing;

import static com.dradavex.UnityHost.device;
import static org.junit.Assert.assertArrayEquals;
import static com.dradavex.UnityHost.game;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dradavex.UnityHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The sharing jobs as the game calls them, on one SharingManager with the activity as context. */
@RunWith(RobolectricTestRunner.class)
public class SharingManagerTest
{
	private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

	private Activity activity;
	private SharingManager sharing;
	private String image;

	@Before
	public void setUp() throws Exception
	{
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		sharing = new SharingManager();
		sharing.setContext(activity);
		image = new File(activity.getCacheDir(), "drawing.png").getAbsolutePath();
		// A 64 by 64 blue PNG, written the same way the host writes the game's screenshot.
		UnityHost.screenshot(image);
	}

	private static List<String> permissionMessages(String... states)
	{
		List<String> messages = new ArrayList<String>();
		for (String state : states)
			messages.add("NativeShare.permissionRequestCallbackInternal(" + state + ")");
		return messages;
	}

	private Intent started()
	{
		// Queued main-thread work runs first, so an activity started from a posted task is seen;
		// the result is null when nothing started.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	private void installTwitter() throws Exception
	{
		// Registers the Twitter composer as an ACTION_SEND activity, so the twitter platform
		// counts as installed.
		device(activity, "install", "com.twitter.android", "com.twitter.android.composer.ComposerActivity");
	}

	// Job 9; a text-only share asks for no permission.
	@Test
	public void shareTextToAnInstalledApp() throws Exception
	{
		installTwitter();
		sharing.Share("twitter", "", "hello", "https://example.com");
		Intent intent = started();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals("com.twitter.android/com.twitter.android.composer.ComposerActivity", intent.getComponent().flattenToString());
		// With no image path, the intent is plain text, with the link as its subject.
		assertEquals("text/plain", intent.getType());
		assertEquals("hello", intent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("https://example.com", intent.getStringExtra(Intent.EXTRA_SUBJECT));
		// A text share asks for no permission, so the game hears nothing.
		assertTrue(game().isEmpty());
	}

	@Test
	public void nativeOpensTheChooser()
	{
		sharing.Share("native", "", "hello", "");
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share intent travels inside the chooser as EXTRA_INTENT.
		assertEquals("hello", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
	}

	// An unknown platform shows a toast; a known one that is not installed does nothing.
	@Test
	public void unknownAndUninstalledPlatforms()
	{
		sharing.Share("twitter", "", "hello", "");
		assertNull(started());
		// Twitter is known but not installed, so nothing starts and no toast appears.
		assertEquals(0, ShadowToast.shownToastCount());
		sharing.Share("myspace", "", "hello", "");
		assertNull(started());
		assertEquals("Application not installed", ShadowToast.getTextOfLatestToast());
	}

	// Job 10 with the permission held.
	@Test
	public void shareImageWithPermission() throws Exception
	{
		installTwitter();
		device(activity, "grantStorage");
		sharing.Share("twitter", image, "hello", "");
		Intent intent = started();
		assertEquals("image/*", intent.getType());
		// The image is shared through a media store URI, not through its file path.
		assertTrue(intent.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://media/"));
		assertEquals(permissionMessages("PERMISSION_GRANTED"), game());

		// An image that cannot be read is not saved, and the share stops with a message.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		sharing.Share("twitter", image + ".missing", "hello", "");
		assertNull(started());
		assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
	}

	// Job 10 without it: the fragment asks, and a grant continues the share.
	@Test
	public void shareImageAsksForPermission() throws Exception
	{
		installTwitter();
		sharing.Share("twitter", image, "hello", "");
		// Without the permission, the first activity started is the permission request itself,
		// naming only storage.
		Intent request = started();
		assertArrayEquals(new String[] { STORAGE }, request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
		device(activity, "answerPermission", "grant");
		Intent intent = started();
		// After the grant the share goes on, and its intent names the Twitter package.
		assertEquals("com.twitter.android", intent.getPackage());
		assertTrue(intent.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://media/"));
		assertEquals(permissionMessages("PERMISSION_GRANTED"), game());
	}

	// A plain denial sends nothing; a denial for good sends PERMISSION_NEVER_ASK_AGAIN.
	@Test
	public void deniedAgainstDeniedForGood() throws Exception
	{
		sharing.Share("twitter", image, "hello", "");
		// Idling before and after each answer lets the request start and its result be handled.
		shadowOf(Looper.getMainLooper()).idle();
		device(activity, "answerPermission", "deny");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game().isEmpty());
		sharing.Share("twitter", image, "hello", "");
		shadowOf(Looper.getMainLooper()).idle();
		device(activity, "answerPermission", "never");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(permissionMessages("PERMISSION_NEVER_ASK_AGAIN"), game());
	}

	// Job 11.
	@Test
	public void platformExistsOnceInstalled() throws Exception
	{
		assertFalse(sharing.PlatformExist("twitter"));
		installTwitter();
		assertTrue(sharing.PlatformExist("twitter"));
	}

	// Job 12.
	@Test
	public void hasPermissionsAnswersAndTellsTheGameWhenAsked() throws Exception
	{
		// With false the answer is only returned; with true the game also hears the state. So the
		// first two calls send one DENIED, and the third sends one GRANTED.
		assertFalse(sharing.HasPermissions(STORAGE, false));
		assertFalse(sharing.HasPermissions(STORAGE, true));
		device(activity, "grantStorage");
		assertTrue(sharing.HasPermissions(STORAGE, true));
		assertEquals(permissionMessages("PERMISSION_DENIED", "PERMISSION_GRANTED"), game());
	}

	@Test
	public void platformNames()
	{
		// Platform names match without regard to case.
		assertArrayEquals(new String[] { "com.twitter.android" }, sharing.getPackageName("TWITTER"));
		assertArrayEquals(new String[] { "com.facebook.orca" }, sharing.getPackageName("facebook_messenger"));
		assertArrayEquals(new String[] { "com.android.mms" }, sharing.getPackageName("messenger"));
		assertArrayEquals(new String[] { "com.amazon.unifiedsharetwitter" }, sharing.getPackageName("twitteramazon"));
		// facebookamazon gives two packages, the Facebook app first; an unknown name gives an
		// empty array, not null.
		assertArrayEquals(new String[] { "com.facebook.katana", "com.amazon.unifiedsharefacebook" }, sharing.getPackageName("facebookamazon"));
		assertArrayEquals(new String[] { "com.facebook.orca" }, sharing.getPackageName("facebook_messenger_amazon"));
		assertArrayEquals(new String[] {}, sharing.getPackageName("myspace"));
	}
}
