// Stand-in for the ad SDK's AppTracker: there is no ad network here, so a session
// reports its module failed, and pause and resume do nothing.
package com.appfireworks.android.track;

import android.app.Activity;
import android.content.Context;

import com.appfireworks.android.listener.AppModuleListener;

public class AppTracker {

	public static void startSession(Activity activity, String apiKey, AppModuleListener listener) {
		listener.onModuleFailed();
	}

	public static void pause(Context context) {
	}

	public static void resume(Context context) {
	}
}
