/*
 * Runs the game's activity: it hands itself to Luajavabridge at creation, passes resume and stop
 * on to the bridge, and listens for battery broadcasts from creation until destruction.
 */
package org.cocos2dx.lua;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lua.luajavabridge.Luajavabridge;

public class AppActivity extends Cocos2dxActivity {
	// Keeps Luajavabridge.batteryVal at the battery percentage that the system broadcasts.
	private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			// A missing extra reads as -1 and a zero scale would divide by zero, so either case
			// skips the update; level 30 of scale 60 stores 30 * 100 / 60 = 50.
			if (level >= 0 && scale > 0) {
				Luajavabridge.batteryVal = level * 100 / scale;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Luajavabridge.init(this);
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	@Override
	protected void onResume() {
		super.onResume();
		Luajavabridge.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Luajavabridge.onStop();
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered here because it was registered in onCreate, so it lasts
		// exactly as long as the activity.
		unregisterReceiver(batteryReceiver);
		super.onDestroy();
	}
}
