// Stand-in for the ad SDK's AdController: there is no ad network here, so caching an ad
// reports failure to its listener and loading one shows nothing.
package com.kjfubcpmhgk;

import android.app.Activity;

public class AdController {

	private final AdListener listener;

	public AdController(Activity activity, String sectionId) {
		this(activity, sectionId, null);
	}

	public AdController(Activity activity, String sectionId, AdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
	}

	public void loadAdToCache() {
		if (listener != null)
			listener.onAdFailed();
	}
}
