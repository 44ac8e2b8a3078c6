/*
 * Runs the whole app in one Robolectric process and provides a line-based script player for tests
 * and the start command. The constructor resets static state, registers the sensors and the GPS
 * provider, routes JS events to the output, launches MainActivity and looks up HeightAlgoModule.
 * Each run(line) performs one action and then calls system(), which creates, starts or replaces
 * the service, idles the main looper and prints new user-visible effects. All output goes through
 * one PrintStream: either the caller's, or one backed by the buffer that play and printed read.
 */
package com.prisavan;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.reactlibrary.EventListenerService;

import app.jump.JumpDetector;
import app.jump.OrientationFusion;
import app.jump.SessionUploader;

import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app under Robolectric and plays a script whose lines stand for the JavaScript UI and
 * the device (see README). It also does Android's part for EventListenerService: binding hands
 * the service's binder to the connection, a started intent goes to onStartCommand.
 */
public final class Launcher {

	/**
	 * Receives every printed line: the start line, events, replies, server address and device
	 * effects.
	 */
	private final PrintStream out;
	/** What out prints into for tests (the no-argument constructor). */
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private final Application app;
	private final NativeModule module;
	/**
	 * newService replaces this controller when the service stops itself, so a client that binds
	 * again reaches a new instance.
	 */
	private ServiceController<EventListenerService> service;
	/**
	 * Records whether create() already ran for the current controller, so it runs exactly once per
	 * instance, whether a bind or a start comes first.
	 */
	private boolean serviceCreated;
	/**
	 * Grows with every start command, so each onStartCommand gets a new start id.
	 */
	private int startId;
	/**
	 * Permission requests and notifications already printed; effects() prints each one only once,
	 * matching by equals.
	 */
	private final List<Object> shown = new ArrayList<>();
	/**
	 * The system UI flags last printed. It starts at 0, so flags of 0 are never reported.
	 */
	private int windowFlags;
	/** The backend stand-in, once a "server" line started it. */
	public backend.BackendServer server;

	/** Prints into a buffer that play and printed read (tests). */
	public Launcher() {
		this(null);
	}

	/** Prints to out (the start). */
	public Launcher(PrintStream out) {
		// A null argument selects the internal buffer, which is how the no-argument constructor
		// gets test mode.
		this.out = out != null ? out : new PrintStream(printed, true);
		// Robolectric keeps statics from test to test: a new process starts with these empty.
		SessionUploader.drainEvents();
		for (List<?> window : List.of(JumpDetector.samplePairs, JumpDetector.zSamples, JumpDetector.gravSamples,
				JumpDetector.gyroSamples, JumpDetector.rawBaroSamples, JumpDetector.peakMarks)) {
			window.clear();
		}
		// The emitter uses this.out rather than the parameter, because the parameter is null in
		// test mode.
		DeviceEventManagerModule.emitter = (name, data) -> this.out.println("event " + name + " " + data);
		app = RuntimeEnvironment.getApplication();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Only these two sensors are registered, so they are what getDefaultSensor in sensor()
		// finds for accel and gyro.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The app declares SCHEDULE_EXACT_ALARM; the device grants it.
		ShadowAlarmManager.setCanScheduleExactAlarms(true);
		// The service and its binder are registered before the activity starts, so a bind made
		// during app launch already receives the binder.
		newService();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ReactApplicationContext context = ((MainApplication) app).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
		module = context.getNativeModule("HeightAlgoModule");
		this.out.println("started " + app.getClass().getSimpleName() + " with module "
				+ (module == null ? null : module.getName()) + " registered under "
				+ context.getCurrentActivity().getClass().getSimpleName());
	}

	/** Clears the buffer, plays the lines and returns what they printed. */
	public String play(String... lines) throws Exception {
		// Reset first so the return value holds only this call's output. When printing to a
		// caller's stream the buffer gets nothing, and play returns it empty.
		printed.reset();
		for (String line : lines) {
			run(line);
		}
		return printed();
	}

	/** Everything printed since the last play, or since the start. */
	public String printed() {
		return printed.toString();
	}

	/** Plays every line of a script. */
	public void run(Reader script) throws Exception {
		BufferedReader reader = new BufferedReader(script);
		for (String line; (line = reader.readLine()) != null; ) {
			run(line);
		}
	}

	/** Plays one script line, then lets the device and the main looper do their part. */
	public void run(String line) throws Exception {
		// Blank lines and lines starting with # do nothing, not even the system step.
		line = line.trim();
		if (line.isEmpty() || line.startsWith("#")) {
			return;
		}
		// Only the first word is split off; the rest keeps its inner spaces for commands that
		// parse their own arguments. For example, "call calibrate" gives the command call and the
		// rest "calibrate".
		String[] words = line.split("\\s+", 2);
		String rest = words.length > 1 ? words[1] : "";
		switch (words[0]) {
			case "call":
				String[] call = rest.split("\\s+", 2);
				// A call line is a method name followed by JSON values, for example "call start
				// "{...}" "0" 0 false", which gives the name start and a list of parsed values.
				call(call[0], values(call.length > 1 ? call[1] : ""));
				break;
			case "sensor":
				sensor(rest.split("\\s+"));
				break;
			case "gps":
				gps(rest.split("\\s+"));
				break;
			case "grant":
				shadowOf(app).grantPermissions(rest.split("\\s+"));
				break;
			case "revoke":
				shadowOf(app).denyPermissions(rest.split("\\s+"));
				break;
			case "provider":
				String[] provider = rest.split("\\s+");
				shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
						.setProviderEnabled(provider[0], provider[1].equals("on"));
				break;
			case "server":
				// server: starts the backend stand-in on 127.0.0.1 and points the endpoint at it
				server = new backend.BackendServer();
				// Both static endpoints are replaced, so uploads from the module and from
				// OrientationFusion reach the same server.
				com.reactlibrary.HeightAlgoModule.endpoint = server.url();
				OrientationFusion.endpoint = server.url();
				out.println("server " + server.url());
				break;
			case "wait":
				waitFor(Long.parseLong(rest));
				break;
			default:
				// Unknown commands throw instead of being skipped, so a mistyped script line stops
				// the run.
				throw new IllegalArgumentException("Unknown script line: " + line);
		}
		// Every handled line ends with the system step, so service changes and new effects are
		// printed right after the line that caused them.
		system();
	}

	/** Invokes a @ReactMethod of the module as the bridge does; each Callback prints its reply. */
	private void call(String name, List<Object> values) throws Exception {
		// Methods are searched by name among those the module class declares itself. The first
		// annotated match wins, so overloads are not told apart.
		for (Method method : module.getClass().getDeclaredMethods()) {
			if (!method.getName().equals(name) || !method.isAnnotationPresent(ReactMethod.class)) {
				continue;
			}
			Class<?>[] types = method.getParameterTypes();
			Object[] args = new Object[types.length];
			int next = 0;
			for (int i = 0; i < types.length; i++) {
				// Callback parameters take no script value; each gets a printer instead, and the
				// script values fill the other parameters in order. Too few values throw
				// IndexOutOfBoundsException, and extra values are ignored.
				if (types[i] == Callback.class) {
					args[i] = (Callback) reply -> out.println("reply " + name + " " + join(reply));
				} else {
					args[i] = convert(values.get(next++), types[i]);
				}
			}
			// Runs synchronously on the test thread; an exception thrown by the method arrives
			// wrapped in InvocationTargetException.
			method.invoke(module, args);
			return;
		}
		throw new IllegalArgumentException("No @ReactMethod " + name);
	}

	private static Object convert(Object value, Class<?> type) {
		// JSON null becomes Java null whatever the parameter type.
		if (value == org.json.JSONObject.NULL) {
			return null;
		}
		if (type == String.class) {
			// Any value given for a String parameter becomes its text, so 0 and "0" both pass "0".
			return value.toString();
		}
		if (type == int.class) {
			// Numbers are narrowed for primitive parameters, so 1.5 given for an int becomes 1. A
			// value that is not a number throws ClassCastException.
			return ((Number) value).intValue();
		}
		if (type == double.class) {
			return ((Number) value).doubleValue();
		}
		// Other values, such as Boolean, JSONObject or JSONArray, pass through as parsed; invoke
		// unboxes a Boolean for a boolean parameter.
		return value;
	}

	/** Splits "json json ..." at the spaces outside strings, arrays and objects. */
	private static List<Object> values(String text) throws Exception {
		List<Object> values = new ArrayList<>();
		int depth = 0;
		boolean quoted = false;
		int start = 0;
		// Running one step past the end with a virtual space flushes the last value without a
		// separate step after the loop.
		for (int i = 0; i <= text.length(); i++) {
			char c = i < text.length() ? text.charAt(i) : ' ';
			if (quoted) {
				// A backslash skips the next character, so an escaped quote does not end the
				// string.
				if (c == '\\') {
					i++;
				} else if (c == '"') {
					quoted = false;
				}
			} else if (c == '"') {
				quoted = true;
			} else if (c == '{' || c == '[') {
				depth++;
			} else if (c == '}' || c == ']') {
				depth--;
			} else if (Character.isWhitespace(c) && depth == 0) {
				// Runs of spaces produce no empty values, because start moves past each space.
				if (i > start) {
					// JSONTokener parses each piece, so bare words such as true, 12 or abc become
					// Boolean, Integer and String.
					values.add(new JSONTokener(text.substring(start, i)).nextValue());
				}
				start = i + 1;
			}
		}
		return values;
	}

	private static String join(Object[] values) {
		StringBuilder text = new StringBuilder();
		for (Object value : values) {
			// Reply arguments are joined with single spaces using their toString, which is the
			// form the tests match after "reply name ".
			text.append(text.length() == 0 ? "" : " ").append(value);
		}
		return text.toString();
	}

	/** sensor accel|gyro|TYPE x y z: one sample to the listeners of that sensor. */
	private void sensor(String[] words) {
		// accel and gyro name the two registered sensors; any other first word must be a numeric
		// sensor type.
		int type = words[0].equals("accel") ? Sensor.TYPE_ACCELEROMETER
				: words[0].equals("gyro") ? Sensor.TYPE_GYROSCOPE : Integer.parseInt(words[0]);
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Every remaining word becomes a value, so the event carries as many values as the line
		// gives, normally three for x, y and z.
		float[] values = new float[words.length - 1];
		for (int i = 1; i < words.length; i++) {
			values[i - 1] = Float.parseFloat(words[i]);
		}
		Sensor sensor = sensors.getDefaultSensor(type);
		SensorEvent event = SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values)
				.setTimestamp(SystemClock.elapsedRealtimeNanos()).build();
		shadowOf(sensors).sendSensorEventToListeners(event, sensor);
	}

	/** gps lat lon [speed accuracy altitude bearing [time]]: one fix from the GPS provider (time in epoch ms, else now). */
	private void gps(String[] words) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(Double.parseDouble(words[0]));
		location.setLongitude(Double.parseDouble(words[1]));
		if (words.length > 2) location.setSpeed(Float.parseFloat(words[2]));
		if (words.length > 3) location.setAccuracy(Float.parseFloat(words[3]));
		if (words.length > 4) location.setAltitude(Double.parseDouble(words[4]));
		if (words.length > 5) location.setBearing(Float.parseFloat(words[5]));
		// Without a seventh word the fix takes the real wall clock time, while its elapsed time
		// comes from the simulated clock.
		location.setTime(words.length > 6 ? Long.parseLong(words[6]) : System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	/** Lets background threads run for ms of real time while the device clock moves with them. */
	public void waitFor(long ms) throws InterruptedException {
		// Works in steps of 10 ms while waited stays below ms, so a wait of 25 runs three steps,
		// 30 ms in all. Sleeping lets worker threads progress in real time, and idleFor moves the
		// simulated clock and runs main looper tasks that fall due.
		for (long waited = 0; waited < ms; waited += 10) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
			// Alarms are checked on every step, so they fire close to their time during long
			// waits.
			fireDueAlarms();
		}
	}

	/** Android's part for alarms: each alarm whose (wall clock) time has come is fired. */
	public void fireDueAlarms() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Due means the trigger time has reached the real wall clock, not the simulated one. The
		// loop stops at the first peeked alarm that is not yet due.
		for (ShadowAlarmManager.ScheduledAlarm alarm; (alarm = alarms.peekNextScheduledAlarm()) != null
				&& alarm.getTriggerAtMs() <= System.currentTimeMillis(); ) {
			alarms.fireAlarm(alarm);
		}
	}

	private void newService() {
		// A new controller holds an instance that is not created yet. Its binder is registered so
		// that every bindService for this component hands that binder to the connection.
		service = Robolectric.buildService(EventListenerService.class);
		serviceCreated = false;
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, EventListenerService.class), service.get().onBind(null));
	}

	/** Android's part: creates, starts and destroys EventListenerService as the app asks. */
	private void system() {
		ShadowApplication shadow = shadowOf(app);
		// A bound connection means a client asked for the service, so it is created once, before
		// any start command.
		if (!serviceCreated && !shadow.getBoundServiceConnections().isEmpty()) {
			service.create();
			serviceCreated = true;
		}
		for (Intent intent; (intent = shadow.getNextStartedService()) != null; ) {
			if (intent.getExtras() == null) {
				continue; // a bindService intent: Robolectric lists those among the started ones
			}
			if (!serviceCreated) {
				service.create();
				serviceCreated = true;
			}
			// The started intent is delivered with flags 0 and the next start id.
			service.withIntent(intent).startCommand(0, ++startId);
		}
		// Idling the main looper lets posted work run before the stop check and before effects are
		// printed.
		shadowOf(Looper.getMainLooper()).idle();
		if (serviceCreated && shadowOf(service.get()).isStoppedBySelf()) {
			// It stopped itself after its clients unbound (HeightAlgoModule.stop): Android destroys
			// it, and a client that bound again meanwhile gets a new instance.
			service.destroy();
			newService();
			// The connections are copied before the loop so changes made by onServiceConnected do
			// not disturb it. Every client still bound is handed the new instance's binder.
			for (android.content.ServiceConnection connection : new ArrayList<>(shadow.getBoundServiceConnections())) {
				if (!serviceCreated) {
					service.create();
					serviceCreated = true;
				}
				connection.onServiceConnected(new ComponentName(app, EventListenerService.class), service.get().onBind(null));
			}
		}
		effects();
	}

	/** Prints what the device shows the user: permission requests, notifications, activities, window flags. */
	private void effects() {
		// Permission requests and window flags are read from the activity the module currently
		// holds.
		android.app.Activity activity = com.reactlibrary.HeightAlgoModule.reactContext.getCurrentActivity();
		Object request = shadowOf(activity).getLastRequestedPermission();
		// The last request is kept until a newer one replaces it, so the shown list prevents it
		// from printing again on every line.
		if (request != null && !shown.contains(request)) {
			shown.add(request);
			out.println("permissions requested " + shadowOf(activity).getLastRequestedPermission().requestCode + " "
					+ String.join(",", shadowOf(activity).getLastRequestedPermission().requestedPermissions));
		}
		android.app.NotificationManager manager = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (android.app.Notification n : shadowOf(manager).getAllNotifications()) {
			if (!shown.contains(n)) {
				shown.add(n);
				out.println("notification " + n.getChannelId() + " title " + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)
						+ " text " + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)
						+ (n.extras.get(android.app.Notification.EXTRA_PICTURE) != null ? " with picture" : ""));
			}
		}
		// Started activities are taken off the queue as they are read, so each launch prints once,
		// as its action and data URI.
		for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
			out.println("activity " + intent.getAction() + " " + intent.getData());
		}
		// Printed in hex so the individual system UI bits can be read off.
		int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
		if (flags != windowFlags) {
			windowFlags = flags;
			out.println("window flags 0x" + Integer.toHexString(flags));
		}
	}
}
