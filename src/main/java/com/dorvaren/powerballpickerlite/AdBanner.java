/*
 * Wraps one AdView per screen and forwards its pause, resume and destroy calls. The consent value
 * is static, so a choice set once applies to every later request on any screen.
 */
package com.dorvaren.powerballpickerlite;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * The ad banner of a screen. The consent is shared by all screens: 1 personalized, 2
 * non-personalized.
 */
public final class AdBanner {

	/**
	 * Stays at -1 until setConsentState is called.
	 */
	private static int consentState = -1;
	public final AdView adView;

	public AdBanner(Activity activity) {
		adView = new AdView(activity);
	}

	/** The lite app shows ads. */
	public static boolean isAdEnabled() {
		return true;
	}

	public static void setConsentState(int gdpr) {
		consentState = gdpr;
	}

	public void loadAdRequest() {
		// The flag is true for every state except 1, so both -1 and 2 send it set.
		adView.loadAd(new AdRequest(consentState != 1));
	}

	public void pauseAd() {
		adView.pause();
	}

	public void resumeAd() {
		adView.resume();
	}

	public void releaseAdView() {
		adView.destroy();
	}
}
