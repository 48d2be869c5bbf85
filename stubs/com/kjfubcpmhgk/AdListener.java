// Stand-in for the ad SDK's AdListener: the callbacks the app overrides.
package com.kjfubcpmhgk;

public interface AdListener {
	void onAdClicked();
	void onAdClosed();
	void onAdFailed();
	void onAdLoaded();
	void onAdCached();
}
