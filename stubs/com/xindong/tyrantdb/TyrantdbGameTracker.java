/*
 * Stand-in for the TapDB analytics SDK's tracker, which no registry serves: only the members that
 * Luajavabridge calls, each writing one log line with the call and its arguments.
 */
package com.xindong.tyrantdb;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;

public class TyrantdbGameTracker {
	public enum TGTUserType { TGTTypeAnonymous, TGTTypeRegistered }

	public enum TGTUserSex { TGTSexMale }

	private static void log(String call, Object... args) {
		Log.i("TyrantdbGameTracker", call + Arrays.toString(args));
	}

	public static void init(Activity activity, String appId, String channel, String version, boolean request) {
		log("init", appId, channel, version, request);
	}

	public static void onResume(Activity activity) {
		log("onResume");
	}

	public static void onStop(Activity activity) {
		log("onStop");
	}

	public static void setUser(String id, TGTUserType type, TGTUserSex sex, int age, String name) {
		log("setUser", id, type, sex, age, name);
	}

	public static void setServer(String server) {
		log("setServer", server);
	}

	public static void setLevel(int level) {
		log("setLevel", level);
	}
}
