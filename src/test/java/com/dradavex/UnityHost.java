/*
 * Runs a script of game calls against the real classes on a Robolectric activity. run reads each
 * line, splits it into words and dispatches it by its first word, then lets the main looper run
 * and prints what came back. call finds a public method by reflection and converts the string
 * arguments. device and screenshot play the part of the user, other apps and the game. game and
 * the static helpers are shared with BBBAdsTest and SharingManagerTest.
 */
package com.dradavex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;

import com.dradavex.ads.BBBMediator;
import com.dradavex.sharing.SharingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start: plays the Unity game's part, with Robolectric as the Android host. Not a test; run it
 * with {@code mvn -q test -Dtest=UnityHost -Dcalls=example/calls.txt}.
 *
 * Each line of the calls file is {@code Class.method arg...}, called by name as Unity's
 * AndroidJavaClass and AndroidJavaObject do: statics of com.dradavex.ads, and one SharingManager
 * made with setContext(activity). An Activity parameter gets the activity. An argument with spaces
 * goes in double quotes, and "" is empty. Besides those, the game's screenshot and the device:
 * <pre>
 * ScreenCapture.CaptureScreenshot path         the game saves a PNG
 * device.install package activity              an app whose activity answers ACTION_SEND
 * device.grantStorage                          the user grants storage in the settings
 * device.answerPermission grant|deny|never     the user answers the pending permission dialog
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost
{
	/**
	 * A word is either a double-quoted run with no quotes inside, taken without its quotes, or a
	 * run of non-space characters. For example, Share twitter "" "hi there" gives Share, twitter,
	 * an empty word and hi there.
	 */
	private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");

	private Activity activity;
	/**
	 * The number of toasts shown at the last report, so that only a new toast is printed.
	 */
	private int toasts;

	@Test
	public void run() throws Exception
	{
		// Log output, including the Unity messages, goes to the console.
		ShadowLog.stream = System.out;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The game's build gives the app its version name.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "1.0";
		SharingManager sharing = new SharingManager();
		sharing.setContext(activity);

		// The path comes from the system property calls, or else example/calls.txt.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt"))))
		{
			List<String> words = new ArrayList<String>();
			for (Matcher m = WORD.matcher(line); m.find(); )
				words.add(m.group(1) != null ? m.group(1) : m.group(2));
			// Blank lines, and lines whose first word starts with #, are skipped.
			if (words.isEmpty() || words.get(0).startsWith("#"))
				continue;
			System.out.println("\n>>> " + line);
			// The split is at the last dot; a first word with no dot makes substring throw.
			String target = words.get(0).substring(0, words.get(0).lastIndexOf('.'));
			String method = words.get(0).substring(target.length() + 1);
			List<String> args = words.subList(1, words.size());

			Object result = null;
			// device and ScreenCapture return nothing. SharingManager calls go to the one
			// instance, and any other target is a class under com.dradavex.ads, called statically.
			if (target.equals("device"))
				device(activity, method, args.toArray(new String[0]));
			else if (target.equals("ScreenCapture"))
				screenshot(args.get(0));
			else if (target.equals("SharingManager"))
				result = call(SharingManager.class, sharing, method, args);
			else
				result = call(Class.forName("com.dradavex.ads." + target), null, method, args);

			// Ten load timeouts, 10 × 10000 = 100000 ms, so a waterfall of up to ten silent
			// networks has timed out before the next line runs.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10 * BBBMediator.LOAD_TIMEOUT_MILLIS));
			report(result);
		}
	}

	/** What reached the game through UnityPlayer.UnitySendMessage. */
	public static List<String> game()
	{
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			messages.add(item.msg);
		return messages;
	}

	private Object call(Class<?> type, Object target, String name, List<String> args) throws Exception
	{
		for (Method method : type.getMethods())
		{
			// Static methods are used only when there is no target, and instance methods only when
			// there is one.
			if (!method.getName().equals(name) || (target == null) != Modifier.isStatic(method.getModifiers()))
				continue;
			Class<?>[] params = method.getParameterTypes();
			List<Object> values = new ArrayList<Object>();
			int next = 0;
			for (Class<?> param : params)
			{
				// Any Context parameter, Activity included, gets the activity and uses up no word.
				if (Context.class.isAssignableFrom(param))
					values.add(activity);
				else if (next < args.size())
					values.add(value(param, args.get(next++)));
			}
			// A method is taken only if every parameter has a value and every word was used, and
			// the first such overload in getMethods order wins. For example, HasPermissions with
			// the words storage and true fills (String, boolean) with the text and true.
			if (values.size() == params.length && next == args.size())
				return method.invoke(target, values.toArray());
		}
		throw new NoSuchMethodException(type.getSimpleName() + "." + name + " with " + args.size() + " arguments");
	}

	private static Object value(Class<?> type, String arg)
	{
		// Only int and boolean are converted. parseInt throws on text that is not a number,
		// parseBoolean gives false for anything but true in any case, and every other type gets
		// the raw string.
		if (type == int.class)
			return Integer.parseInt(arg);
		if (type == boolean.class)
			return Boolean.parseBoolean(arg);
		return arg;
	}

	/** Saves a small PNG, as the game's screenshot. */
	public static void screenshot(String path) throws Exception
	{
		// The image is 64 by 64 pixels, all blue; its parent directories are made first, so a path
		// under a new folder works.
		Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		Files.createDirectories(Paths.get(path).toAbsolutePath().getParent());
		try (OutputStream out = new FileOutputStream(path))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The device's part: what the user or an installed app does. */
	public static void device(Activity activity, String what, String... args) throws Exception
	{
		String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		if (what.equals("install"))
		{
			// Registers the component as an activity that answers ACTION_SEND for any MIME type,
			// so PlatformExist and shares for that package find it.
			ComponentName component = new ComponentName(args[0], args[1]);
			IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
			filter.addDataType("*/*");
			shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
			shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
		}
		else if (what.equals("grantStorage"))
			shadowOf(activity.getApplication()).grantPermissions(storage);
		else if (what.equals("answerPermission"))
		{
			// The pending permission request started for result; with none pending this is null,
			// and request.intent throws.
			ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
			String answer = args[0];
			if (answer.equals("grant"))
				shadowOf(activity.getApplication()).grantPermissions(storage);
			// After a denial the system still shows a rationale, unless the user chose never.
			shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(storage, answer.equals("deny"));
			Intent result = new Intent();
			result.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] { storage });
			// 0 and -1 are PackageManager's PERMISSION_GRANTED and PERMISSION_DENIED; deny and
			// never both answer -1 and differ only in the rationale.
			result.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] { answer.equals("grant") ? 0 : -1 });
			// Delivered as the result of the request intent, as the system's permission dialog
			// would deliver it.
			shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
		}
		else
			throw new IllegalArgumentException("no device action " + what);
	}

	private void report(Object result)
	{
		if (result != null)
			System.out.println("<<< returned " + result);
		// Drains every activity started since the previous line.
		for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; )
			System.out.println("<<< started " + describe(started));
		if (ShadowToast.shownToastCount() > toasts)
		{
			toasts = ShadowToast.shownToastCount();
			System.out.println("<<< toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
		}
	}

	private static String describe(Intent intent)
	{
		// The action comes first; String.valueOf prints null for an intent that has none.
		StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
		if (intent.getComponent() != null)
			text.append(" ").append(intent.getComponent().flattenToShortString());
		else if (intent.getPackage() != null)
			text.append(" ").append(intent.getPackage());
		if (intent.getType() != null)
			text.append(" type ").append(intent.getType());
		Bundle extras = intent.getExtras();
		if (extras != null)
		{
			for (String key : extras.keySet())
			{
				Object value = extras.get(key);
				// A nested intent, such as a chooser's EXTRA_INTENT, is described in full, and
				// arrays are printed element by element.
				if (value instanceof Intent)
					value = describe((Intent) value);
				else if (value instanceof Object[])
					value = Arrays.deepToString((Object[]) value);
				else if (value instanceof int[])
					value = Arrays.toString((int[]) value);
				text.append("\n        ").append(key).append(" = ").append(value);
			}
		}
		return text.toString();
	}
}
