package com.dorvolix.advertising;

import android.app.Activity;
import android.location.Location;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Shows a banner in the caller's placeholder and loads an interstitial for later, asking the ad
 * networks configured for the caller's package in order (AdMob is the only one so far). A package
 * with no configuration, or a pro user, gets no ads.
 */
public class AdvertisingActivity extends Activity {
    public int adNetworkNumber;
    int adNetworkNumberInterstitial;
    public int adPlaceholder;
    int age;
    boolean coppa;
    boolean coppaInterstitial;
    String commaSeparatedKeywords = "";
    String gender;
    String googleBannerAppId = "";
    String googleInterstitialAppId = "";
    double latitude = -1;
    RelativeLayout layout;
    double longitude = -1;
    public String packageName;
    public String packageNameInterstitial;
    boolean proUser;
    private InterstitialAd interstitialGoogle = null;
    public AdView adView = null;
    public String testOrProd;

    /**
     * gender must already be set by displayBannerAd or requestInterstitialAd; any value other than
     * "female" or "male" maps to unknown.
     */
    public int getGoogleUserGender() {
        if (this.gender.equals("female")) {
            return AdRequest.GENDER_FEMALE;
        }
        if (this.gender.equals("male")) {
            return AdRequest.GENDER_MALE;
        }
        return AdRequest.GENDER_UNKNOWN;
    }

    public Date getGoogleUserBirthday() {
        // An age of -1 means unknown. Otherwise 1 January of the current year minus age.
        if (this.age != -1) {
            // Only the year follows from the age, so the birthday may be off by up to a year.
            return new GregorianCalendar(Calendar.getInstance().get(Calendar.YEAR) - this.age, Calendar.JANUARY, 1).getTime();
        }
        return null;
    }

    public Location getGoogleUserLocation() {
        // -1 marks an unknown coordinate.
        if (this.latitude == -1 || this.longitude == -1) {
            // A real coordinate of exactly -1 is also treated as unknown.
            return null;
        }
        Location location = new Location("user");
        location.setLatitude(this.latitude);
        location.setLongitude(this.longitude);
        return location;
    }

    /** Sets the ad unit ids and keywords for a package; an unknown package keeps empty ids. */
    public void configurePackageNameVariables(String packageNameTemp) {
        if (packageNameTemp.equals("com.dorvolix.bubblewrappop")) {
            this.googleBannerAppId = "YOUR_ADMOB_BANNER_UNIT_ID";
            this.googleInterstitialAppId = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
            this.commaSeparatedKeywords = "bubble wrap, bubbles, pop";
        }
    }

    /**
     * Shared by the banner and the interstitial; each passes its own child-directed flag.
     */
    AdRequest buildGoogleAdRequest(boolean coppaTemp) {
        AdRequest.Builder builder = new AdRequest.Builder()
                .setGender(getGoogleUserGender())
                .setBirthday(getGoogleUserBirthday())
                .setLocation(getGoogleUserLocation())
                .tagForChildDirectedTreatment(coppaTemp);
        // Keywords are split on commas and trimmed, so "bubble wrap, bubbles, pop" gives "bubble
        // wrap", "bubbles" and "pop".
        for (String keyword : this.commaSeparatedKeywords.split(",")) {
            builder.addKeyword(keyword.trim());
        }
        // testOrProd is set only by displayBannerAd, so an interstitial uses the value of the last
        // banner call; a null value counts as production.
        if ("test".equals(this.testOrProd)) {
            builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        }
        return builder.build();
    }

    public void displayBannerAd(String packageNameTemp, boolean proUser, String testOrProdTemp, int adPlaceholderTemp, String genderTemp, int ageTemp, float latitudeTemp, float longitudeTemp, boolean coppaTemp) {
        // Stored before the early return so that requestInterstitialAd also skips a pro user.
        this.proUser = proUser;
        if (proUser) {
            return;
        }
        this.packageName = packageNameTemp;
        this.testOrProd = testOrProdTemp;
        this.adPlaceholder = adPlaceholderTemp;
        this.gender = genderTemp;
        this.age = ageTemp;
        // The floats widen to double, and -1 still means unknown.
        this.latitude = latitudeTemp;
        this.longitude = longitudeTemp;
        this.coppa = coppaTemp;
        configurePackageNameVariables(this.packageName);
        // The placeholder must be a RelativeLayout in this activity's content view.
        this.layout = (RelativeLayout) findViewById(this.adPlaceholder);
        // Each banner call starts again from the first network.
        this.adNetworkNumber = 0;
        adNetworkOrderController();
    }

    // Tries the banner networks in order, skipping any without an ad unit id.
    public void adNetworkOrderController() {
        // Network 0 is AdMob. Any higher number means every network was tried, and no banner is
        // shown.
        switch (this.adNetworkNumber) {
            case 0:
                if (!this.googleBannerAppId.equals("")) {
                    callGoogleBannerRequest();
                    return;
                }
                this.adNetworkNumber++;
                adNetworkOrderController();
                return;
            default:
                return;
        }
    }

    public void callGoogleBannerRequest() {
        this.adView = new AdView(this);
        this.adView.setAdSize(AdSize.BANNER);
        this.adView.setAdUnitId(this.googleBannerAppId);
        this.adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The failed view is removed first so the placeholder does not keep it while the
                // next network is tried.
                AdvertisingActivity.this.layout.removeView(AdvertisingActivity.this.adView);
                AdvertisingActivity.this.adNetworkNumber++;
                AdvertisingActivity.this.adNetworkOrderController();
            }
        });
        this.layout.addView(this.adView);
        this.adView.loadAd(buildGoogleAdRequest(this.coppa));
    }

    public void requestInterstitialAd(String packageNameTempInterstitial, String genderTemp, int ageTemp, boolean coppaTemp) {
        // A pro user, as the banner call was told, gets no interstitial either.
        if (this.proUser) {
            return;
        }
        // The interstitial overwrites the shared gender and age. Location and the test flag stay
        // those of the last banner call.
        this.packageNameInterstitial = packageNameTempInterstitial;
        this.gender = genderTemp;
        this.age = ageTemp;
        this.coppaInterstitial = coppaTemp;
        // A known package also overwrites the banner ids and keywords; an unknown one keeps the
        // previous values.
        configurePackageNameVariables(this.packageNameInterstitial);
        this.adNetworkNumberInterstitial = 0;
        adNetworkOrderControllerInterstitial();
    }

    // Tries the interstitial networks in order, skipping any without an ad unit id.
    public void adNetworkOrderControllerInterstitial() {
        switch (this.adNetworkNumberInterstitial) {
            case 0:
                if (!this.googleInterstitialAppId.equals("")) {
                    callGoogleInterstitialRequest();
                    return;
                }
                this.adNetworkNumberInterstitial++;
                adNetworkOrderControllerInterstitial();
                return;
            default:
                return;
        }
    }

    public void callGoogleInterstitialRequest() {
        this.interstitialGoogle = new InterstitialAd(this);
        this.interstitialGoogle.setAdUnitId(this.googleInterstitialAppId);
        this.interstitialGoogle.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // An interstitial has no view to remove, so a failure just moves on to the next
                // network.
                AdvertisingActivity.this.adNetworkNumberInterstitial++;
                AdvertisingActivity.this.adNetworkOrderControllerInterstitial();
            }
        });
        this.interstitialGoogle.loadAd(buildGoogleAdRequest(this.coppaInterstitial));
    }

    /** Shows the interstitial if one has loaded; otherwise does nothing. */
    public void displayInterstitialAd() {
        if (this.interstitialGoogle != null && this.interstitialGoogle.isLoaded()) {
            this.interstitialGoogle.show();
        }
    }
}
