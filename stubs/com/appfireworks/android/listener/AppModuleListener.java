// Stand-in for the ad SDK's AppModuleListener: the callback the tracker stand-in calls.
package com.appfireworks.android.listener;

public interface AppModuleListener {
	void onModuleFailed();
}
