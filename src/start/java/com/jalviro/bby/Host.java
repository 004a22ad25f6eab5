package com.jalviro.bby;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of Android under Robolectric, and no more: it launches the launcher activity,
 * runs the main looper, starts each activity that the app asks for, delivers activity results
 * and new intents, destroys the activities that finish, starts the services that the app starts
 * when their process is not running, and keeps the system's lists of running tasks and processes.
 */
public class Host {

	private final ArrayList<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final ArrayList<Integer> requestCodes = new ArrayList<Integer>();
	private final HashSet<Activity> stopped = new HashSet<Activity>();
	/** What the app asked other apps to show (settings, the installer, a browser, the camera). */
	public final ArrayList<Intent> outside = new ArrayList<Intent>();
	private static final ComponentName HOME = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
	private final ArrayList<String> processes = new ArrayList<String>();
	private boolean home;

	/** Launches the activity that the manifest names for the launcher. */
	public Host() {
		// The device plays the app's sounds: every media file takes 300 ms.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(300, 0);
			}
		});
		MyApplication app = MyApplication.getInstance();
		// The device's storage card is mounted, and it knows where it is, from its network.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(22.54);
		here.setLongitude(114.06);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		// The app's process runs, and so do its services, which the application binds as it starts.
		processes.add(app.getPackageName());
		try {
			for (ServiceInfo service : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
				processes.add(service.processName);
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new AssertionError(e);
		}
		start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
		pump();
	}

	/** The other app that the latest outside intent started (a camera, say) answers the app's top activity. */
	public void answerOutside(int resultCode, Intent data) {
		shadowOf(top()).receiveResult(outside.get(outside.size() - 1), resultCode, data);
		pump();
	}

	/** Presses the home key: the app goes to the background. */
	public void home() {
		stop(stack.get(stack.size() - 1));
		home = true;
		pump();
	}

	/** The system ends a process of the app (its memory is not cleared: that is the caller's part). */
	public void kill(String process) {
		processes.remove(process);
		pump();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs the main looper and the host's work for a short while. */
	public void pump() {
		for (int i = 0; i < 5; i++) {
			step();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Pumps until the condition holds; fails after timeoutMillis. */
	public void waitFor(String what, long timeoutMillis, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + timeoutMillis;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting for " + what + "; on top: " + top());
				}
				pump();
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits until an activity of the given class is on top and returns it. */
	public <T extends Activity> T waitForTop(final Class<T> type, long timeoutMillis) {
		waitFor(type.getSimpleName() + " on top", timeoutMillis, new Callable<Boolean>() {
			public Boolean call() {
				return type.isInstance(top());
			}
		});
		return type.cast(top());
	}

	/** Writes what the top screen shows, to a PNG file. */
	public void screenshot(File png) throws IOException {
		View screen = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** Ends every activity, as the end of the app's process would. */
	public void close() {
		for (ActivityController<? extends Activity> controller : stack) {
			controller.get().finish();
		}
		step();
	}

	/** Presses the back key on the top activity. */
	public void back() {
		top().onBackPressed();
		pump();
	}

	private void step() {
		shadowOf(Looper.getMainLooper()).idle();
		MyApplication app = MyApplication.getInstance();
		boolean changed = true;
		while (changed) {
			changed = false;
			// Robolectric keeps each started activity in two lists: one with its request code.
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				ShadowActivity.IntentForResult forResult = stack.isEmpty() ? null
						: shadowOf(top()).getNextStartedActivityForResult();
				start(next, forResult == null ? -1 : forResult.requestCode);
				changed = true;
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).get().isFinishing() || stack.get(i).get().isDestroyed()) {
					finish(i);
					changed = true;
				}
			}
			Intent service = shadowOf(app).getNextStartedService();
			if (service != null) {
				startService(service);
				changed = true;
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = stack.isEmpty() || home ? HOME : top().getComponentName();
		shadowOf(am).setTasks(Collections.singletonList(task));
		ArrayList<ActivityManager.RunningAppProcessInfo> running = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		for (String process : processes) {
			running.add(new ActivityManager.RunningAppProcessInfo(process, 0, null));
		}
		shadowOf(am).setProcesses(running);
	}

	/** A started service whose process is not running is created in a new process. */
	private void startService(Intent intent) {
		ResolveInfo resolved = MyApplication.getInstance().getPackageManager().resolveService(intent, 0);
		if (resolved == null) {
			return;
		}
		ServiceInfo info = resolved.serviceInfo;
		try {
			if (!processes.contains(info.processName)) {
				processes.add(info.processName);
				Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), intent).create().startCommand(0, 1);
			}
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private void start(Intent intent, int requestCode) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			outside.add(intent);
			return;
		}
		try {
			ActivityInfo info = MyApplication.getInstance().getPackageManager().getActivityInfo(component, 0);
			if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
				for (ActivityController<? extends Activity> controller : stack) {
					if (controller.get().getClass().getName().equals(component.getClassName())) {
						controller.newIntent(intent);
						return;
					}
				}
			}
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
				boolean found = false;
				for (ActivityController<? extends Activity> controller : stack) {
					found |= controller.get().getClass().getName().equals(component.getClassName());
					if (found) {
						controller.get().finish();
					}
				}
			}
			Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
			if (!stack.isEmpty()) {
				stop(stack.get(stack.size() - 1));
			}
			home = false;
			stack.add(Robolectric.buildActivity(type, intent).setup());
			requestCodes.add(requestCode);
		} catch (PackageManager.NameNotFoundException e) {
			throw new AssertionError("not in the manifest: " + component.getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private void finish(int index) {
		ActivityController<? extends Activity> controller = stack.remove(index);
		int requestCode = requestCodes.remove(index);
		Activity activity = controller.get();
		boolean wasTop = index == stack.size();
		if (!activity.isDestroyed()) {
			stop(controller);
			controller.destroy();
		}
		stopped.remove(activity);
		if (wasTop && !stack.isEmpty()) {
			ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
			if (requestCode >= 0) {
				ShadowActivity shadow = shadowOf(activity);
				shadowOf(below.get()).receiveResult(activity.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
			}
			if (!below.get().isFinishing()) {
				below.restart().resume();
				stopped.remove(below.get());
			}
		}
	}

	private void stop(ActivityController<? extends Activity> controller) {
		if (stopped.add(controller.get())) {
			controller.pause().stop();
		}
	}
}
