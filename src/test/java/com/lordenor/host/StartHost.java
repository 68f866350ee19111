// The start's host (run by ./start, not by CI: the name does not end in Test). It plays the
// device: starts the backend replacement (AppTest points URLUtils at it), launches the app's
// MAIN/LAUNCHER activity in Robolectric with native graphics, runs the main looper with real time
// passing, follows the activities the app starts (a back stack; finish() pops and hands results
// back), prints each settled screen (activity, visible texts, ids of clickable views) and saves it
// as target/screens/NN-<Activity>.png. Then it performs the user's steps, one per line of the file
// named by -Dstart.steps.file: click:<id name or text>, type:<id name>=<text>, back, wait:<ms>.
// The phone holds three pictures in its image store (testutil.PickedImages); its own apps answer
// the gallery pick (the first picture), the crop and the camera (a new picture at the output it is
// given); the display makes the surface of each SurfaceView shown; the media player plays any
// source it is given (5 s long).
// Exceptions and undone steps are listed at the end, in the file -Dstart.result names (else the
// run fails).
package com.lordenor.host;

import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lordenor.service.PluseService;
import com.lordenor.testutil.AppTest;
import com.lordenor.testutil.PickedImages;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import stubserver.PushApi;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartHost extends AppTest {

	/**
	 * A screen is settled when no app thread has worked, nothing started and no animation ran for
	 * this long, in real time and on the app's clock (which a busy machine's ticks move on slower).
	 */
	static final long QUIET_MS = 400;
	/** Most app time one tick lets pass. */
	static final long TICK_MAX_MS = 25;
	/** The display draws a frame this often. */
	static final long FRAME_MS = 40;
	/** Longest wait for a screen to settle (a thread that never rests, e.g. a polling loop). */
	static final long SETTLE_MAX_MS = 20000;
	/** A thread still there after this long that is sleeping runs a loop (a slideshow timer). */
	static final long LOOP_MS = 3000;
	/** A thread running in its own code without a call this long is busy-waiting for time to pass. */
	static final long SPIN_MS = 150;

	static final int STOPPED = 0;
	static final int PAUSED = 1;
	static final int RESUMED = 2;

	/** One activity on the back stack. */
	static final class Entry {
		ActivityController<? extends Activity> controller;
		Activity activity;
		Intent intent;
		int requestCode;
		Entry caller;
		/** RESUMED, PAUSED or STOPPED. */
		int state;
		boolean shown;

		/** Moves the activity down its life towards a state (pause, then stop); it can only go down. */
		void lower(int to) {
			if (state == RESUMED && to < RESUMED) {
				controller.pause();
				state = PAUSED;
			}
			if (state == PAUSED && to < PAUSED) {
				controller.stop();
				state = STOPPED;
			}
		}
	}

	private final List<Entry> stack = new ArrayList<>();
	private final List<String> problems = new ArrayList<>();
	private Application app;
	private Set<Thread> baseline;
	private final java.util.Map<Thread, Instant> firstSeen = new java.util.WeakHashMap<>();
	private final java.util.Map<Thread, Instant> spinning = new java.util.WeakHashMap<>();
	private final Set<SurfaceView> surfaces = Collections.newSetFromMap(new java.util.WeakHashMap<>());
	private Bitmap frame;
	private Instant lastFrame = Instant.EPOCH;
	private File screens;
	private int screenNo;
	private int toastsSeen;
	private Instant clock;

	@Test
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		screens = new File(System.getProperty("start.out", "target/screens"));
		screens.mkdirs();
		List<String> steps = new ArrayList<>();
		String file = System.getProperty("start.steps.file");
		if (file != null && !file.isEmpty() && new File(file).isFile()) {
			for (String line : Files.readAllLines(new File(file).toPath(), StandardCharsets.UTF_8)) {
				if (!line.trim().isEmpty()) {
					steps.add(line);
				}
			}
		}
		System.out.println("[start] backend replacement at " + server().baseUrl() + " (URLUtils.BASE_URL), images "
				+ server().imageBaseUrl());
		// nothing in the app starts PluseService: the host starts the declared service, pointed at
		// the replacement's push socket instead of the code's fixed address
		PluseService.address = "127.0.0.1";
		PluseService.post = PushApi.socket(server()).port();
		Robolectric.buildService(PluseService.class).create().startCommand(0, 1);
		PickedImages.install();
		for (String media : new String[] { "avatar.png", "project.png", "advert.png" }) {
			PickedImages.add(PickedImages.copy(media, "DCIM/" + media));
		}
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));

		// the display's frames come as the app's clock goes on (tick), as on a device: a frame that
		// asks for the next one (an endless animation) no longer keeps the main looper from resting
		ShadowChoreographer.setPaused(true);

		baseline = new HashSet<>(Thread.getAllStackTraces().keySet());
		clock = Instant.now();

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (launch == null) {
			throw new AssertionError("the manifest names no MAIN/LAUNCHER activity");
		}
		System.out.println("[start] launching " + launch.getComponent().getClassName());
		open(launch, -1, null);
		settle();

		if (steps.isEmpty()) {
			System.out.println("[start] no steps given: the app is left on this screen (e.g. ./start click:<id or text>)");
		}
		for (String step : steps) {
			System.out.println();
			System.out.println("[start] step: " + step);
			if (!perform(step)) {
				problems.add("step not done: " + step);
				break;
			}
			settle();
		}
		System.out.println();
		System.out.println(problems.isEmpty() ? "[start] done" : "[start] problems seen:\n  " + String.join("\n  ", problems));
		String result = System.getProperty("start.result");
		if (result != null && !result.isEmpty()) {
			// ./start reads this and exits non-zero when it is not empty
			Files.write(new File(result).toPath(), String.join("\n", problems).getBytes(StandardCharsets.UTF_8));
		} else if (!problems.isEmpty()) {
			throw new AssertionError("the start saw problems:\n  " + String.join("\n  ", problems));
		}
	}

	// ------------------------------------------------------------------ time and the back stack

	/** Runs the main looper with real time passing until the app rests, following started activities. */
	private void settle() {
		Instant start = Instant.now();
		Instant quietSince = start;
		long appQuietSince = SystemClock.uptimeMillis();
		while (true) {
			tick();
			boolean busy = follow() | animating();
			List<String> working = workingThreads();
			if (busy || !working.isEmpty()) {
				quietSince = Instant.now();
				appQuietSince = SystemClock.uptimeMillis();
			}
			if (Duration.between(quietSince, Instant.now()).toMillis() >= QUIET_MS
					&& SystemClock.uptimeMillis() - appQuietSince >= QUIET_MS) {
				break;
			}
			if (Duration.between(start, Instant.now()).toMillis() > SETTLE_MAX_MS) {
				System.out.println("[start] still working after " + SETTLE_MAX_MS + " ms: " + working);
				break;
			}
		}
		Entry top = top();
		if (top != null) {
			show(top);
		} else {
			System.out.println("[start] no activity is left: the app has closed");
		}
	}

	/** Lets about 10 ms of real time pass, on the app's clock too, running the main looper. */
	private void tick() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// the app's clock goes on with real time, but not over the host's own pauses (drawing and
		// saving pictures, printing): between two steps the app sees only the time the user waits
		Instant now = Instant.now();
		long ms = Math.min(TICK_MAX_MS, Math.max(1, Duration.between(clock, now).toMillis()));
		clock = now;
		try {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		} catch (Throwable t) {
			crash("on the main thread", t);
		}
		if (Duration.between(lastFrame, now).toMillis() >= FRAME_MS) {
			lastFrame = now;
			try {
				// the display draws a frame: scrolls and other animations that move on draw go on
				surfaces(windows());
				frame = draw(windows(), frame);
			} catch (Throwable t) {
				// nothing to draw yet
			}
		}
	}

	/**
	 * True while an animation that the app started on the screen runs and will end: a view's
	 * animation (drawn with the view, so only on a view shown) or an animator. One that repeats
	 * for ever (the guide's next arrow, a progress spinner) lets the screen rest.
	 */
	private boolean animating() {
		for (View w : windows()) {
			if (animating(w)) {
				return true;
			}
		}
		Object handler = ReflectionHelpers.callStaticMethod(getClass().getClassLoader(), "android.animation.AnimationHandler", "getInstance");
		for (Object cb : new ArrayList<>(ReflectionHelpers.<List<?>>getField(handler, "mAnimationCallbacks"))) {
			if (cb instanceof Animator && ((Animator) cb).isRunning() && ((Animator) cb).getTotalDuration() != Animator.DURATION_INFINITE) {
				return true;
			}
		}
		return false;
	}

	private static boolean animating(View v) {
		if (!visible(v)) {
			return false;
		}
		Animation a = v.getAnimation();
		if (a != null && !a.hasEnded() && !endless(a)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (animating(((ViewGroup) v).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean endless(Animation a) {
		if (a.getRepeatCount() == Animation.INFINITE) {
			return true;
		}
		if (a instanceof AnimationSet) {
			for (Animation child : ((AnimationSet) a).getAnimations()) {
				if (endless(child)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Classes that are not the app's code (or the stand-ins'). */
	private static final String HOST_CODE = "(java|javax|jdk|sun|android|com\\.android|dalvik|libcore|org\\.robolectric|stubserver)\\..*";

	/** Threads running the app's code (or the stand-ins') that are not parked waiting for work. */
	private List<String> workingThreads() {
		List<String> out = new ArrayList<>();
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			Thread t = e.getKey();
			Thread.State s = t.getState();
			StackTraceElement[] st = e.getValue();
			if (baseline.contains(t) || t == Thread.currentThread() || s == Thread.State.WAITING || s == Thread.State.NEW
					|| s == Thread.State.TERMINATED || Arrays.stream(st).allMatch(el -> el.getClassName().matches(HOST_CODE))) {
				firstSeen.remove(t); // a pooled thread waiting for work: its next job is new, not a loop
				continue;
			}
			firstSeen.putIfAbsent(t, Instant.now());
			long age = Duration.between(firstSeen.get(t), Instant.now()).toMillis();
			for (StackTraceElement el : st) {
				if (!el.getClassName().matches(HOST_CODE)) {
					// the first frame of the app's code: what the thread does there
					if (age > LOOP_MS && st[0].getClassName().equals("java.lang.Thread") && st[0].getMethodName().startsWith("sleep")) {
						break; // keeps coming back to sleep: a loop of the app (a slideshow timer), not a job
					}
					// running in the app's own frame sample after sample: a busy-wait loop (e.g. the
					// "press back again to exit" window), which is time passing, not a job
					if (s != Thread.State.RUNNABLE || el != st[0]) {
						spinning.remove(t);
					} else if (Duration.between(spinning.computeIfAbsent(t, k -> Instant.now()), Instant.now()).toMillis() >= SPIN_MS) {
						break;
					}
					out.add(t.getName() + " in " + el);
					break;
				}
			}
		}
		return out;
	}

	/** Starts activities the app asked for and drops finished ones. True when the stack changed. */
	private boolean follow() {
		ShadowApplication sa = shadowOf(app);
		List<ShadowActivity.IntentForResult> started = new ArrayList<>();
		ShadowActivity.IntentForResult next;
		while ((next = sa.getNextStartedActivityForResult()) != null) {
			started.add(next);
		}
		while (sa.getNextStartedActivity() != null) {
			// same records, other list
		}
		Collections.reverse(started); // the lists are read from the newest
		Intent service;
		while ((service = sa.getNextStartedService()) != null) {
			System.out.println("[start] the app started the service " + describe(service) + " (services are not run)");
		}
		boolean changed = false;
		Entry caller = top();
		for (ShadowActivity.IntentForResult r : started) {
			changed |= open(r.intent, r.requestCode, caller);
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			if (e.activity.isFinishing() || e.activity.isDestroyed()) {
				close(e);
				changed = true;
			}
		}
		Entry top = top();
		if (top != null && top.state != RESUMED) {
			try {
				if (top.state == STOPPED) {
					top.controller.restart();
				}
				top.controller.resume().topActivityResumed(true);
			} catch (Throwable t) {
				crash("resuming " + top.activity.getClass().getSimpleName(), t);
			}
			top.state = RESUMED;
			top.shown = false;
			changed = true;
		}
		return changed;
	}

	/** Builds the activity an intent names and puts it on top. */
	@SuppressWarnings("unchecked")
	private boolean open(Intent intent, int requestCode, Entry caller) {
		String name = null;
		if (intent.getComponent() != null) {
			name = intent.getComponent().getClassName();
		} else {
			ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
			if (ri != null && ri.activityInfo != null && app.getPackageName().equals(ri.activityInfo.packageName)) {
				name = ri.activityInfo.name;
			}
		}
		if (name == null) {
			System.out.println("[start] the app hands this to another app: " + describe(intent));
			return answer(intent, requestCode, caller);
		}
		Entry below = top();
		if (below != null && !below.shown) {
			show(below); // a screen that was up for a while and is about to be covered
		}
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(name, true, getClass().getClassLoader());
		} catch (ClassNotFoundException e) {
			System.out.println("[start] the app hands this to another app: " + describe(intent));
			return false;
		}
		System.out.println("[start] -> " + cls.getSimpleName() + (requestCode >= 0 ? " (for result " + requestCode + ")" : ""));
		lower(below, PAUSED);
		Entry e = new Entry();
		e.intent = intent;
		e.requestCode = requestCode;
		e.caller = caller;
		e.state = RESUMED; // as far as it gets: a screen that failed half way is shown as it is
		try {
			e.controller = Robolectric.buildActivity(cls, intent);
			e.activity = e.controller.get();
			e.controller.setup();
		} catch (Throwable t) {
			crash("starting " + cls.getSimpleName(), t);
			if (e.activity == null) {
				return false;
			}
		}
		stack.add(e);
		lower(below, STOPPED);
		return true;
	}

	/** Takes a finished activity off the stack and hands its result to the one that asked. */
	private void close(Entry e) {
		if (e == top() && !e.shown) {
			show(e);
		}
		System.out.println("[start] <- " + e.activity.getClass().getSimpleName() + " finished");
		stack.remove(e);
		lower(e, STOPPED);
		try {
			e.controller.destroy();
		} catch (Throwable t) {
			crash("closing " + e.activity.getClass().getSimpleName(), t);
		}
		if (e.requestCode >= 0 && e.caller != null && stack.contains(e.caller)) {
			ShadowActivity s = shadowOf(e.activity);
			try {
				shadowOf(e.caller.activity).receiveResult(e.intent, s.getResultCode(), s.getResultIntent());
			} catch (Throwable t) {
				crash("delivering the result of " + e.activity.getClass().getSimpleName(), t);
			}
		}
	}

	/** The phone's own apps: the gallery's pick, the crop and the camera answer their caller. */
	private boolean answer(Intent intent, int requestCode, Entry caller) {
		String action = String.valueOf(intent.getAction());
		Intent result = null;
		try {
			if (action.equals(Intent.ACTION_PICK)) {
				try (Cursor c = app.getContentResolver().query(intent.getData(), new String[] { MediaStore.Images.Media._ID },
						null, null, null)) {
					if (c.moveToFirst()) {
						result = new Intent().setData(ContentUris.withAppendedId(intent.getData(), c.getLong(0)));
					}
				}
			} else if (action.equals("com.android.camera.action.CROP")) {
				Bitmap src = BitmapFactory.decodeFile(file(intent.getData()));
				int ax = intent.getIntExtra("aspectX", src.getWidth()), ay = intent.getIntExtra("aspectY", src.getHeight());
				int w = Math.min(src.getWidth(), src.getHeight() * ax / ay), h = w * ay / ax;
				Bitmap cut = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
				result = new Intent().putExtra("data",
						Bitmap.createScaledBitmap(cut, intent.getIntExtra("outputX", w), intent.getIntExtra("outputY", h), true));
			} else if (action.equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
				Bitmap shot = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
				shot.eraseColor(Color.rgb(120, 160, 200));
				try (OutputStream o = new FileOutputStream(file((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)))) {
					shot.compress(Bitmap.CompressFormat.JPEG, 90, o);
				}
				result = new Intent();
			} else {
				return false;
			}
		} catch (Throwable t) {
			crash("in the phone's app for " + action, t);
		}
		if (requestCode < 0 || caller == null) {
			return false;
		}
		System.out.println("[start] the phone's app for " + action + " answers "
				+ (result == null ? "cancelled" : "OK " + (result.getData() != null ? result.getData() : "")));
		lower(caller, STOPPED);
		try {
			shadowOf(caller.activity).receiveResult(intent, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
		} catch (Throwable t) {
			crash("delivering the result of the phone's app for " + action, t);
		}
		return true;
	}

	/** The file a picture Uri names: a file Uri's path, or the image store's _data of a content Uri. */
	private String file(Uri uri) {
		if (!"content".equals(uri.getScheme())) {
			return uri.getPath();
		}
		try (Cursor c = app.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
		}
	}

	/** The display makes the surface of each SurfaceView shown and takes it away when it is no longer shown. */
	private void surfaces(List<View> wins) {
		List<SurfaceView> shown = new ArrayList<>();
		for (View w : wins) {
			surfaceViews(w, shown);
		}
		for (SurfaceView v : new ArrayList<>(surfaces)) {
			if (!shown.contains(v)) {
				surfaces.remove(v);
				surface(v, false);
			}
		}
		for (SurfaceView v : shown) {
			if (surfaces.add(v)) {
				surface(v, true);
			}
		}
	}

	private void surface(SurfaceView v, boolean made) {
		ShadowSurfaceView.FakeSurfaceHolder h = ((ShadowSurfaceView) Shadow.extract(v)).getFakeSurfaceHolder();
		try {
			for (SurfaceHolder.Callback cb : new ArrayList<>(h.getCallbacks())) {
				if (made) {
					cb.surfaceCreated(h);
				} else {
					cb.surfaceDestroyed(h);
				}
			}
			if (made) {
				h.emitSurfaceChanged(PixelFormat.RGBA_8888, v.getWidth(), v.getHeight());
			}
		} catch (Throwable t) {
			crash(made ? "making a surface" : "taking a surface away", t);
		}
	}

	private static void surfaceViews(View v, List<SurfaceView> out) {
		if (v instanceof SurfaceView && visible(v)) {
			out.add((SurfaceView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				surfaceViews(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private void lower(Entry e, int to) {
		try {
			if (e != null) {
				e.lower(to);
			}
		} catch (Throwable t) {
			crash((to == PAUSED ? "pausing " : "stopping ") + e.activity.getClass().getSimpleName(), t);
			e.state = to;
		}
	}

	private Entry top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	private void crash(String where, Throwable t) {
		Throwable root = t;
		while (root.getCause() != null && root.getCause() != root) {
			root = root.getCause();
		}
		String msg = "exception " + where + ": " + root;
		if (problems.contains(msg)) {
			return;
		}
		problems.add(msg);
		System.out.println("[start] " + msg);
		int n = 0;
		for (StackTraceElement el : root.getStackTrace()) {
			if (n++ < 12) {
				System.out.println("[start]     at " + el);
			}
		}
	}

	// ------------------------------------------------------------------ windows, texts, pictures

	/** Root views of the top activity's window and of the windows above it (dialogs, popups). */
	private List<View> windows() {
		List<View> out = new ArrayList<>();
		Entry top = top();
		if (top == null) {
			return out;
		}
		View decor = top.activity.getWindow().getDecorView();
		out.add(decor);
		try {
			Object global = ReflectionHelpers.callStaticMethod(Class.forName("android.view.WindowManagerGlobal"), "getInstance");
			List<View> all = new ArrayList<>(ReflectionHelpers.<List<View>>getField(global, "mViews"));
			int i = all.indexOf(decor);
			for (int j = i + 1; i >= 0 && j < all.size(); j++) {
				View v = all.get(j);
				if (v.getVisibility() == View.VISIBLE && v.isAttachedToWindow() && v.getWidth() > 0) {
					out.add(v);
				}
			}
		} catch (Throwable t) {
			// no window list: the activity alone
		}
		return out;
	}

	/** Prints the top screen's texts and saves its picture. */
	private void show(Entry e) {
		e.shown = true;
		screenNo++;
		String name = e.activity.getClass().getSimpleName();
		File png = new File(screens, String.format("%02d-%s.png", screenNo, name));
		System.out.println();
		System.out.println("[screen " + screenNo + "] " + e.activity.getClass().getName() + "   -> " + png.getPath());
		List<View> wins = e == top() ? windows() : Collections.singletonList(e.activity.getWindow().getDecorView());
		for (int i = 0; i < wins.size(); i++) {
			if (i > 0) {
				System.out.println("  -- window above (" + wins.get(i).getClass().getSimpleName() + ")");
			}
			List<String> lines = new ArrayList<>();
			texts(wins.get(i), lines);
			for (String l : lines) {
				System.out.println("  " + l);
			}
		}
		List<Toast> toasts = shadowOf(app).getShownToasts();
		for (int i = toastsSeen; i < toasts.size(); i++) {
			System.out.println("  toast: \"" + toastText(toasts.get(i)) + "\"");
		}
		toastsSeen = toasts.size();
		try {
			savePicture(wins, png);
		} catch (Throwable t) {
			System.out.println("[start] no picture of " + name + ": " + t);
		}
	}

	private void texts(View v, List<String> out) {
		if (!visible(v)) {
			return;
		}
		String id = idName(v);
		String ref = id == null ? "" : "  #" + id;
		if (v instanceof EditText) {
			EditText ed = (EditText) v;
			out.add("edit \"" + oneLine(ed.getText()) + "\"" + (ed.getHint() != null ? " hint \"" + oneLine(ed.getHint()) + "\"" : "") + ref);
		} else if (v instanceof TextView) {
			TextView tv = (TextView) v;
			String check = v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") : "";
			if (tv.getText() != null && tv.getText().toString().trim().length() > 0) {
				out.add(check + "\"" + oneLine(tv.getText()) + "\"" + ref);
			} else if (id != null && (v.hasOnClickListeners() || !check.isEmpty())) {
				out.add(check + "[tap]" + ref);
			}
		} else if (id != null && v.hasOnClickListeners()) {
			out.add("[tap]" + ref);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				texts(g.getChildAt(i), out);
			}
		}
	}

	private static boolean visible(View v) {
		Rect r = new Rect();
		return v.isShown() && v.getGlobalVisibleRect(r) && !r.isEmpty();
	}

	private String idName(View v) {
		if (v.getId() == View.NO_ID || v.getId() == 0) {
			return null;
		}
		try {
			String pkg = v.getResources().getResourcePackageName(v.getId());
			String n = v.getResources().getResourceEntryName(v.getId());
			return "android".equals(pkg) ? "android:" + n : n;
		} catch (Exception e) {
			return null;
		}
	}

	private static String oneLine(CharSequence s) {
		String t = s.toString().replace('\n', ' ').trim();
		return t.length() > 80 ? t.substring(0, 77) + "..." : t;
	}

	/** A toast's text, or the texts of its own view. */
	private static String toastText(Object o) {
		if (o instanceof TextView) {
			return ((TextView) o).getText().toString();
		} else if (o instanceof ViewGroup) {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < ((ViewGroup) o).getChildCount(); i++) {
				b.append(b.length() > 0 ? " " : "").append(toastText(((ViewGroup) o).getChildAt(i)));
			}
			return b.toString().trim();
		} else if (o instanceof Toast) {
			Object text = ReflectionHelpers.getField(Shadow.extract(o), "text");
			return text != null ? text.toString() : toastText(((Toast) o).getView());
		}
		return "";
	}

	/** The activity's window with the windows above it drawn where their layout puts them. */
	private static Bitmap draw(List<View> wins, Bitmap reuse) {
		View base = wins.get(0);
		int w = base.getWidth();
		int h = base.getHeight();
		if (w <= 0 || h <= 0) {
			throw new IllegalStateException("the window has no size yet");
		}
		Bitmap bitmap = reuse != null && reuse.getWidth() == w && reuse.getHeight() == h ? reuse
				: Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		base.draw(canvas);
		for (int i = 1; i < wins.size(); i++) {
			View v = wins.get(i);
			ViewGroup.LayoutParams p = v.getLayoutParams();
			Rect out = new Rect(0, 0, v.getWidth(), v.getHeight());
			if (p instanceof WindowManager.LayoutParams) {
				WindowManager.LayoutParams lp = (WindowManager.LayoutParams) p;
				if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
					canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
				}
				int g = lp.gravity == 0 ? Gravity.TOP | Gravity.LEFT : lp.gravity;
				Gravity.apply(g, v.getWidth(), v.getHeight(), new Rect(0, 0, w, h), lp.x, lp.y, out);
			}
			canvas.save();
			canvas.translate(out.left, out.top);
			v.draw(canvas);
			canvas.restore();
		}
		return bitmap;
	}

	private static void savePicture(List<View> wins, File png) throws Exception {
		Bitmap bitmap = draw(wins, null);
		try (OutputStream o = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	// ------------------------------------------------------------------ the user's steps

	private boolean perform(String step) {
		Entry top = top();
		if (top == null) {
			System.out.println("[start] the app has closed: nothing to do");
			return false;
		}
		try {
			if (step.equals("back")) {
				back();
				return true;
			}
			if (step.startsWith("wait:")) {
				long ms = Long.parseLong(step.substring(5).trim());
				Instant end = Instant.now().plusMillis(ms);
				while (Instant.now().isBefore(end)) {
					tick();
					follow();
				}
				return true;
			}
			if (step.startsWith("click:")) {
				View v = find(step.substring(6).trim(), false);
				if (v == null) {
					System.out.println("[start] nothing to click named \"" + step.substring(6) + "\" on this screen");
					return false;
				}
				click(v);
				return true;
			}
			if (step.startsWith("type:") && step.indexOf('=') > 5) {
				int eq = step.indexOf('=');
				View v = find(step.substring(5, eq).trim(), true);
				if (!(v instanceof EditText)) {
					System.out.println("[start] no text field \"" + step.substring(5, eq) + "\" on this screen");
					return false;
				}
				v.requestFocus();
				((EditText) v).setText(step.substring(eq + 1));
				return true;
			}
		} catch (Throwable t) {
			crash("in step " + step, t);
			return true;
		}
		System.out.println("[start] unknown step (use click:<id or text>, type:<id>=<text>, back, wait:<ms>)");
		return false;
	}

	/** Presses and releases the back key on the top window (a dialog's, else the activity's). */
	private void back() {
		List<View> wins = windows();
		View w = wins.get(wins.size() - 1);
		long now = SystemClock.uptimeMillis();
		boolean down = w.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		boolean up = w.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
		if (!down && !up && wins.size() == 1) {
			top().activity.onBackPressed();
		}
	}

	/** A visible view by id name, else by its text (exact, then contained), topmost window first. */
	private View find(String what, boolean editOnly) {
		List<View> wins = windows();
		Collections.reverse(wins);
		int id = 0;
		if (what.startsWith("android:")) {
			id = app.getResources().getIdentifier(what.substring(8), "id", "android");
		} else if (what.matches("[A-Za-z_][A-Za-z0-9_]*")) {
			id = app.getResources().getIdentifier(what, "id", app.getPackageName());
		}
		for (int pass = 0; pass < 3; pass++) {
			for (View w : wins) {
				View v = search(w, what, id, pass, editOnly);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	private View search(View v, String what, int id, int pass, boolean editOnly) {
		if (!visible(v)) {
			return null;
		}
		if (!editOnly || v instanceof EditText) {
			if (pass == 0 && id != 0 && v.getId() == id) {
				return v;
			}
			CharSequence text = v instanceof EditText ? ((EditText) v).getHint()
					: v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
			if (text != null && pass == 1 && text.toString().trim().equals(what)) {
				return v;
			}
			if (text != null && pass == 2 && text.toString().contains(what)) {
				return v;
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = search(g.getChildAt(i), what, id, pass, editOnly);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps a view as a finger would: the nearest view that takes clicks, or the list row it is in (a list's first). */
	private void click(View v) {
		if (v instanceof AdapterView && ((AdapterView<?>) v).getChildCount() > 0) {
			v = ((AdapterView<?>) v).getChildAt(0);
		}
		for (View cur = v; cur != null; ) {
			ViewParent parent = cur.getParent();
			if (cur.isClickable() || cur.hasOnClickListeners()) {
				System.out.println("[start] click " + describe(cur));
				cur.performClick();
				return;
			}
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int pos = list.getPositionForView(cur);
				System.out.println("[start] click row " + pos + " of " + describe(list));
				list.performItemClick(cur, pos, list.getItemIdAtPosition(pos));
				return;
			}
			cur = parent instanceof View ? (View) parent : null;
		}
		System.out.println("[start] click " + describe(v) + " (it takes no clicks)");
		v.performClick();
	}

	private String describe(View v) {
		String id = idName(v);
		return v.getClass().getSimpleName() + (id != null ? " #" + id : "");
	}

	private static String describe(Intent i) {
		return i.toUri(0);
	}
}
