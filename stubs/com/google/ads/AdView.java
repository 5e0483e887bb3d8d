// Stand-in for the old ad SDK's AdView: an empty View of the banner's place. Ads are not
// rebuilt here, so loading and destroying do nothing and nothing touches the network.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
