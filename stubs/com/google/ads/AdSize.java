// Stand-in for the old ad SDK's banner size (an ad service, not rebuilt).
package com.google.ads;

public class AdSize {

	public static final AdSize SMART_BANNER = new AdSize();
}
