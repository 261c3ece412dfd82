/*
 * Shares text or an image from Unity to a chosen app through an ACTION_SEND intent. Share maps the
 * platform string to package names, builds the intent and, for an image, checks write-storage
 * permission first. If the permission is missing it adds a headless fragment that requests it, and
 * the result comes back through RequestResult on the static instance, which goes on with the
 * imageUri, shareIntent, appPackageName and platform that Share stored. Either path copies the
 * image into the MediaStore with SaveImage before LaunchIntent. Permission outcomes are reported
 * to the Unity object "NativeShare" as one of three strings.
 */
package com.dradavex.sharing;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.M)
public class SharingManager {

	private static final String PERMISSION_GRANTED = "PERMISSION_GRANTED";
	private static final String PERMISSION_DENIED = "PERMISSION_DENIED";
	private static final String PERMISSION_NEVER_ASK_AGAIN = "PERMISSION_NEVER_ASK_AGAIN";
	private static final String UNITY_CALLBACK_GAMEOBJECT_NAME = "NativeShare";
	private static final String UNITY_CALLBACK_METHOD_NAME = "permissionRequestCallbackInternal";

	// Return in RequestPermissionsResult
	public static final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 100;

	private String imageUri;
	private String[] appPackageName;
	private Intent shareIntent;
	File tmpFile;
	private String platform;
	private Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	private static SharingManager instance;

	/**
	 * Returns the most recently constructed object, because the constructor overwrites instance;
	 * the permission fragment uses this to reach the manager that started the request.
	 */
	private static synchronized SharingManager instance() {
		if (instance == null)
			instance = new SharingManager();
		return instance;
	}
	public SharingManager(){
		instance = this;
		fixMediaDir();
	}
	private boolean isAppInstalled(String app) {
		Log.d("SharingManager", "isAppInstalled app: " + app);
		PackageManager pm = context.getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(app, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	public void showMessage(String text) {
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}

	public String[] getPackageName(String platform) {
		Log.d("SharingManager", "*********getPackageName = " + platform);
		// The "amazon" test is case-sensitive, while the later tests use the lowercased copy.
		// Order matters because contains is used: "facebook_messenger_amazon" matches
		// "facebook_messenger" before "messenger". A string such as "facebook_amazon" matches none
		// of these and falls through to the empty array.
		if (platform.contains("amazon")) {
			String lowerplatform = platform.toLowerCase();
			if (lowerplatform.contains("twitter")) {
				return new String[] { "com.amazon.unifiedsharetwitter" };
			}
			if (lowerplatform.contains("facebookamazon")) {
				return new String[] { "com.facebook.katana",
						"com.amazon.unifiedsharefacebook" };
			}
			if (lowerplatform.contains("instagram")) {
				return new String[] { "com.instagram.android" };
			}
			if (lowerplatform.contains("email")) {
				return new String[] { "com.android.email" };
			}
			if (lowerplatform.contains("facebook_messenger")) {
				return new String[] { "com.facebook.orca" };
			}
			if (lowerplatform.contains("messenger")) {
				return new String[] { "com.android.mms" };
			}
			if (lowerplatform.contains("google_plus")) {
				return new String[] { "com.google.android.apps.plus" };
			}
			// "native" is not a real package; LaunchIntent treats it as a request for the system
			// chooser.
			if (lowerplatform.contains("native")) {
				return new String[] { "native" };
			}

		} else {
			if (platform.equalsIgnoreCase("twitter")) {
				return new String[] { "com.twitter.android" };
			}
			if (platform.equalsIgnoreCase("facebook")) {
				return new String[] { "com.facebook.katana" };

			}

			if (platform.equalsIgnoreCase("instagram")) {
				return new String[] { "com.instagram.android" };
			}
			if (platform.equalsIgnoreCase("email")) {
				return new String[] { "com.android.email" };
			}
			if (platform.equalsIgnoreCase("facebook_messenger")) {
				return new String[] { "com.facebook.orca" };
			}
			if (platform.equalsIgnoreCase("messenger")) {
				return new String[] { "com.android.mms" };
			}
			if (platform.equalsIgnoreCase("google_plus")) {
				return new String[] { "com.google.android.apps.plus" };
			}
			if (platform.equalsIgnoreCase("native")) {
				return new String[] { "native" };
			}
		}
		// An empty array means an unknown platform; LaunchIntent shows "Application not installed"
		// for this case.
		return new String[] {};
	}

	/**
	 * Returns fragments of activity class names, not full names: LaunchIntent picks an activity
	 * when its class name contains one of them. The same order rules apply as in getPackageName.
	 */
	public String[] getActivityName(String platform) {
		if (platform.contains("amazon")) {
			String lowerplatform = platform.toLowerCase();
			if (lowerplatform.contains("twitter")) {
				return new String[] { "com.amazon.unifiedshare.twitter.TwitterShareActivity" };
			}
			if (lowerplatform.contains("facebookamazon")) {

				return new String[] { "com.facebook.composer.shareintent",
						"com.amazon.unifiedshare.facebook.FacebookShareActivity" };

			}
			if (lowerplatform.contains("instagram")) {
				return new String[] { "com.instagram.android.activity" };
			}
			if (lowerplatform.contains("email")) {
				return new String[] { "com.android.email.activity.MessageCompose" };
			}
			if (lowerplatform.contains("facebook_messenger")) {
				return new String[] { "com.facebook.messenger.intents.ShareIntentHandler" };
			}
			if (lowerplatform.contains("messenger")) {
				return new String[] { "com.android.mms.ui.ComposeMessageMms" };
			}
			if (lowerplatform.contains("google_plus")) {
				return new String[] { "com.google.android.libraries.social.gateway.GatewayActivity" };
			}
			if (lowerplatform.contains("native")) {
				return new String[] { "createChooser" };
			}
		} else {
			if (platform.equalsIgnoreCase("twitter")) {
				return new String[] { "com.twitter.android.composer" };
			}
			if (platform.equalsIgnoreCase("facebook")) {
				return new String[] { "com.facebook.composer.shareintent" };
			}
			if (platform.equalsIgnoreCase("instagram")) {
				return new String[] { "com.instagram.android.activity" };
			}
			if (platform.equalsIgnoreCase("email")) {
				return new String[] { "com.android.email.activity.MessageCompose" };
			}
			if (platform.equalsIgnoreCase("facebook_messenger")) {
				return new String[] { "com.facebook.messenger.intents.ShareIntentHandler" };
			}
			if (platform.equalsIgnoreCase("messenger")) {
				return new String[] { "com.android.mms.ui.ComposeMessageMms" };
			}
			if (platform.equalsIgnoreCase("google_plus")) {
				return new String[] { "com.google.android.libraries.social.gateway.GatewayActivity" };
			}
			if (platform.equalsIgnoreCase("native")) {
				return new String[] { "createChooser" };
			}
		}
		return new String[] {};
	}

	public void Share(String platform, String imageName, String content,
			String url) {
		Log.d("SharingManager", "*********platform = " + platform);
		this.platform = platform;
		appPackageName = getPackageName(platform);
		Log.d("SharingManager",
				"*********appPackageName = " + appPackageName.toString());
		shareIntent = new Intent();
		// The url goes into EXTRA_SUBJECT, not into the text.
		shareIntent.putExtra(Intent.EXTRA_TEXT, content);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, url);
		shareIntent.setAction(Intent.ACTION_SEND);

		imageUri = imageName;
		// Only the empty string means text-only; any other value is treated as an image file path.
		if ("".equals(imageUri)) {
			shareIntent.setType("text/plain");
		} else {
			Log.d("SharingManager", "*********imageUri = " + imageUri);

			// Check for permission
			if (!HasPermissions(
					Manifest.permission.WRITE_EXTERNAL_STORAGE, false)) {
				// The share stops here and continues in RequestResult once the fragment gets the
				// user's answer.
				RequestPermissions();
				return;
			} else {
				// This path sends PERMISSION_GRANTED before saving, while RequestResult sends it
				// after saving.
				UnityPlayer.UnitySendMessage(UNITY_CALLBACK_GAMEOBJECT_NAME,
						UNITY_CALLBACK_METHOD_NAME, PERMISSION_GRANTED);
			}
			// SaveImage replaces imageUri with the MediaStore URL before it is parsed into the
			// stream extra. It is null when the image could not be saved, and the share stops.
			SaveImage();
			if (imageUri == null) {
				showMessage("Image could not be saved");
				return;
			}

			shareIntent.setType("image/*");
			Uri screenshotUri = Uri.parse(imageUri);
			shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
		}
		LaunchIntent();
	}

	public void LaunchIntent() {

		// For each installed package, the resolved activities from that package are searched for
		// one whose class name contains an activity fragment. The shared intent is then pinned to
		// that component and started directly. A package that is not installed is skipped, unless
		// it is "native", which opens the system chooser over the unpinned intent.
		for (int ii = 0; ii < appPackageName.length; ii++) {
			String app = appPackageName[ii];
			Log.d("SharingManager", "*********SharingManager app: " + app);

			if (isAppInstalled(app)) {
				List<Intent> targetShareIntents = new ArrayList<Intent>();
				System.out.println("App installed");
				PackageManager packManager = context.getPackageManager();
				List<ResolveInfo> resolvedInfoList = packManager
						.queryIntentActivities(shareIntent, 0);

				for (int i = 0; i < resolvedInfoList.size(); i++) {
					ResolveInfo resInfo = resolvedInfoList.get(i);
					String activityInfoName = resInfo.activityInfo.name;
					String[] activityName = getActivityName(this.platform);
					Log.d("SharingManager",
							"*********ShareImage packageName: "
									+ resInfo.activityInfo.packageName);
					Log.d("SharingManager", "*********ShareImage activityInfoName: "
							+ activityInfoName);
					Log.d("SharingManager", "*********ShareImage app: " + app);
					if (resInfo.activityInfo.packageName
							.equalsIgnoreCase(app)) {

						for (int j = 0; j < activityName.length; j++) {
							if (activityInfoName.contains(activityName[j])) {
								Log.d("SharingManager", "==========SUCCESS\n");
								shareIntent
										.setComponent(new ComponentName(app,
												activityInfoName));
								shareIntent.setPackage(app);
								targetShareIntents.add(shareIntent);
								break;
							}

						}
						if (!targetShareIntents.isEmpty()) {
							Log.d("SharingManager", "==========Have Intent\n");
							// The copy keeps the component set above, so this starts the chosen
							// app directly rather than showing a chooser; the list holds at most
							// one intent, so the extra array is empty.
							Intent chooserIntent = new Intent(
									targetShareIntents.remove(0));
							chooserIntent.putExtra(
									Intent.EXTRA_INITIAL_INTENTS,
									targetShareIntents
											.toArray(new Parcelable[] {}));
							context.startActivity(chooserIntent);
							// This break leaves only the loop over resolved activities, not the
							// loop over packages.
							break;
						} else {
							System.out.println("Do not Have Intent");
						}

					}

				}
			} else {
				if (app.equalsIgnoreCase("native")) {
					context.startActivity(Intent.createChooser(shareIntent,
							"Choose app to share"));
				}
			}
		}

		// Shown only for an unknown platform; if the packages are merely missing, nothing is
		// shown.
		if (appPackageName.length == 0)
			showMessage("Application not installed");
	}

	public boolean PlatformExist(String platform) {

		// True if any mapped package is installed; "native" gives false unless a package with that
		// exact name exists.
		String[] appPackageNameTmp = getPackageName(platform);
		boolean installed = false;
		for (int ii = 0; ii < appPackageNameTmp.length; ii++) {
			String app = appPackageNameTmp[ii];
			if (isAppInstalled(app)) {
				installed = true;
			}
		}
		return installed;
	}

	public boolean HasPermissions(String permissionName,
			boolean sendCallbackMessage) {
		boolean isAllowed = false;
		int result = PackageManager.PERMISSION_GRANTED;
		
		// Below API 23, result stays PERMISSION_GRANTED, because storage permission is granted at
		// install there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			result = ((Activity) context)
					.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}

		isAllowed = (result == PackageManager.PERMISSION_GRANTED);
        // Unity is told only when the caller asks; Share passes false and sends its own message.
        if (sendCallbackMessage) {
            String message = isAllowed ? PERMISSION_GRANTED : PERMISSION_DENIED;
            UnityPlayer.UnitySendMessage(UNITY_CALLBACK_GAMEOBJECT_NAME, UNITY_CALLBACK_METHOD_NAME, message);
        }

		return isAllowed;
	}

	void fixMediaDir() {
		// Makes sure DCIM/Camera exists on external storage before images are inserted; the result
		// of mkdirs is not checked.
		File sdcard = Environment.getExternalStorageDirectory();
		if (sdcard != null) {
			File mediaDir = new File(sdcard, "DCIM/Camera");
			if (!mediaDir.exists()) {
				mediaDir.mkdirs();
			}
		}
	}

	void RequestPermissions() {
		final FragmentManager fragmentManager = ((Activity) context)
				.getFragmentManager();
		// The fragment has no view and is added to container id 0; it requests the permission in
		// onStart and removes itself once the result arrives.
		Fragment fragment = new Fragment() {
			@Override
			public void onStart() {
				super.onStart();
				String[] permissions = new String[] {
						Manifest.permission.WRITE_EXTERNAL_STORAGE, };

				requestPermissions(permissions, SharingManager.MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
			}

			@Override
			public void onRequestPermissionsResult(int requestCode,
					String[] permissions, int[] grantResults) {
				if (requestCode == SharingManager.MY_PERMISSIONS_REQUEST_WRITE_STORAGE) {
					if (grantResults.length > 0
							&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						SharingManager.instance().RequestResult(true, false);
					} else {
						// After the user picks "never ask again", this returns false, which
						// RequestResult reports as PERMISSION_NEVER_ASK_AGAIN.
						boolean userMustBeAsked = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);

						SharingManager.instance().RequestResult(false,
								userMustBeAsked);
					}
					FragmentTransaction trans = fragmentManager
							.beginTransaction();
					trans.remove(this);
					trans.commit();
				}
			}
		};
		FragmentTransaction trans = fragmentManager.beginTransaction();
		trans.add(0, fragment);
		trans.commit();
	}

	public void RequestResult(boolean permissionGranted, boolean showRational) {
		if (permissionGranted) {
			// The image is saved here, as in Share when the permission was already held.
			SaveImage();

			UnityPlayer.UnitySendMessage(UNITY_CALLBACK_GAMEOBJECT_NAME,
					UNITY_CALLBACK_METHOD_NAME, PERMISSION_GRANTED);
			if (imageUri == null) {
				showMessage("Image could not be saved");
				return;
			}

			shareIntent.setType("image/*");
			Uri screenshotUri = Uri.parse(imageUri);
			shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
			LaunchIntent();
		} else if (!showRational) {
			UnityPlayer.UnitySendMessage(UNITY_CALLBACK_GAMEOBJECT_NAME,
					UNITY_CALLBACK_METHOD_NAME, PERMISSION_NEVER_ASK_AGAIN);
		}
	}

	void SaveImage() {
		String tmpUri = imageUri;
		int index = tmpUri.indexOf("file://");
		String filePrefix = "file://";
		if (tmpUri.contains("file://")) {
			tmpUri = tmpUri.substring(index + filePrefix.length(),
					imageUri.length());
		}
		tmpFile = new File(tmpUri);
		Bitmap bm = BitmapFactory.decodeFile(tmpFile.getAbsolutePath());
		// Inserts the decoded bitmap under a random "<uuid>.png" title and returns its content
		// URL, or null if the insert fails, which stops the share in both callers.
		String url = MediaStore.Images.Media.insertImage(
				context.getContentResolver(), bm, UUID.randomUUID().toString()
						+ ".png", "drawing");
		imageUri = url;
	}

}
