// Stand-in for the old ad SDK's AdSize: ads are not rebuilt here. Only BANNER is used.
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
