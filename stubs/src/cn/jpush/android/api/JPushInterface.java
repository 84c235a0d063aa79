/*
 * Stand-in for cn.jpush.android.api.JPushInterface of the JPush client SDK, which no registry
 * serves. There is no push service: the calls only record what the app set (tags, notification
 * count, push time), and stop/resume keep the stopped state in the app's SharedPreferences so that
 * isPushStopped answers truly across restarts. The broadcast action and extra names are the ones
 * the JPush receiver of an app is registered for.
 */
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	private static final String PREFS = "jpush_stand_in";
	private static final String KEY_STOPPED = "push_stopped";

	private static boolean initialized;
	private static Set<String> tags = Collections.emptySet();
	private static int latestNotificationNumber;
	private static Set<Integer> pushDays = Collections.emptySet();
	private static int pushStartHour;
	private static int pushEndHour = 23;

	public static void init(Context context) {
		initialized = true;
	}

	public static boolean isPushStopped(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_STOPPED, false);
	}

	public static void stopPush(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_STOPPED, true).commit();
	}

	public static void resumePush(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_STOPPED, false).commit();
	}

	/** Page statistics are not kept. */
	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void setLatestNotificationNumber(Context context, int maxNumber) {
		latestNotificationNumber = maxNumber;
	}

	/** Days are 0 (Sunday) to 6, hours 0 to 23. */
	public static void setPushTime(Context context, Set<Integer> weekDays, int startHour, int endHour) {
		pushDays = weekDays == null ? Collections.<Integer>emptySet() : new HashSet<Integer>(weekDays);
		pushStartHour = startHour;
		pushEndHour = endHour;
	}

	/** Records the tags and reports success to the callback on the main thread. */
	public static void setTags(Context context, Set<String> tags, final TagAliasCallback callback) {
		final Set<String> recorded = tags == null ? Collections.<String>emptySet() : new HashSet<String>(tags);
		JPushInterface.tags = recorded;
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, null, recorded);
				}
			});
		}
	}
}
