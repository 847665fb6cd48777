/*
 * Wraps the inherited banner and interstitial ad calls, filling them with the package name and the
 * user's stored gender, age and location from the shared preferences file.
 */
package com.dorvolix.bubblewrappop;

import android.content.SharedPreferences;

import com.dorvolix.advertising.AdvertisingActivity;

public class LocalAdvertisingActivity extends AdvertisingActivity {
	
	public static final String PREFS_NAME = "MyPrefsFile";
	
	boolean proUser;

	public void determineIfProUser() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		
		proUser = false;
	}
	
	public void displayLocalBannerAd() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		
		// Sets proUser first, because the banner call passes it on.
		determineIfProUser();
		// Missing keys fall back to an empty gender and -1 for age, latitude and longitude.
		displayBannerAd(getPackageName(), proUser, getString(R.string.smaato_mode_test_or_prod), R.id.adPlaceholder, settings.getString("gender", ""), settings.getInt("age", -1), settings.getFloat("usersLatitude", (float)-1.0), settings.getFloat("usersLongitude", (float) -1.0), false);
	}
	
	public void requestLocalInterstitialAd() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		
		requestInterstitialAd(getPackageName(), settings.getString("gender", ""), settings.getInt("age", -1), false);
	}
	
}
