/*
 * Requests a video interstitial from AdColony and then Vungle, keeping the network being tried in
 * adNetworkNumberInterstitial and whether each network has a video ready in two flags. A caller
 * starts the flow with requestVideoInterstitialAd, passing one Handler and Runnable to post when a
 * video is ready and another to post after a video is fully shown. displayInterstitialVideoAd
 * plays whichever network reported ready, so it belongs after the ready runnable has run. The SDK
 * listeners below set the flags and either move on to the next network or reset the counter to the
 * first one. onPause and onResume pass the activity lifecycle on to both SDKs.
 */
package com.dorvolix.advertising;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class VideoAdvertisingActivity extends Activity implements AdColonyAdListener, AdColonyAdAvailabilityListener {
    String AD_COLONY_APP_ID;
    String AD_COLONY_ZONE_ID;
    String VUNGLE_APP_ID;
    private boolean adColonyVideoInterstitialReceived;
    public int adNetworkNumber;
    int adNetworkNumberInterstitial;
    public int adPlaceholder;
    int age;
    int ageInterstitial;
    Handler button_text_handler;
    Runnable button_text_runnable;
    String commaSeparatedKeywords;
    String commaSeparatedKeywordsInterstitial;
    String gender;
    String genderInterstitial;
    boolean geolocationIsEnabled;
    String googleBannerAppId;
    String googleInterstitialAppId;
    Handler handlerVideoCompleted;
    Handler handlerVideoReady;
    double latitude;
    RelativeLayout layout;
    double longitude;
    public String packageName;
    public String packageNameInterstitial;
    Runnable runnableVideoCompleted;
    Runnable runnableVideoReady;
    private boolean vungleVideoInterstitialReceived;
    private InterstitialAd interstitialGoogle = null;
    private long timeOfLastInterstitialAd = 0;
    public static AdView adView = null;
    int smaatoBannerAppId = 0;
    Button video_button = null;
    public String testOrProd;
    String adSpaceName = "Lemonade Stand Video";
    FrameLayout adLayout = null;
    VunglePub vunglePub = VunglePub.getInstance();
    /**
     * Vungle callbacks: an unavailable ad moves the chain on, a cached ad marks Vungle ready, and
     * a completed view resets the state.
     */
    private EventListener vungleListener = new EventListener() {
        public void onAdEnd(boolean wasCallToActionClicked) {
        }

        @Override
        public void onAdStart() {
        }

        public void onAdUnavailable(String reason) {
            VideoAdvertisingActivity.this.vungleVideoInterstitialReceived = false;
            // Vungle is index 1, so this makes the counter 2 and the controller's default branch
            // ends the chain with no further request.
            VideoAdvertisingActivity.this.adNetworkNumberInterstitial++;
            VideoAdvertisingActivity.this.adNetworkOrderControllerInterstitial();
            Toast.makeText(VideoAdvertisingActivity.this, "onAdUnavailable", Toast.LENGTH_SHORT).show();
        }

        public void onCachedAdAvailable() {
            VideoAdvertisingActivity.this.vungleVideoInterstitialReceived = true;
            VideoAdvertisingActivity.this.handlerVideoReady.post(VideoAdvertisingActivity.this.runnableVideoReady);
            Toast.makeText(VideoAdvertisingActivity.this, "onCachedAdAvailable", Toast.LENGTH_SHORT).show();
        }

        // Only a view that played to the end posts completion; a partial view leaves the ready
        // flag and counter untouched.
        public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
            if (isCompletedView) {
                VideoAdvertisingActivity.this.handlerVideoCompleted.post(VideoAdvertisingActivity.this.runnableVideoCompleted);
                VideoAdvertisingActivity.this.vungleVideoInterstitialReceived = false;
                // Puts the counter back on AdColony, the first network.
                VideoAdvertisingActivity.this.adNetworkNumberInterstitial = 0;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // AdColony and Vungle are paused here and resumed in onResume, so the two overrides stay
        // paired.
        AdColony.pause();
        this.vunglePub.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AdColony.resume(this);
        this.vunglePub.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Matching is exact and case-sensitive: "Female" or an empty string gives GENDER_UNKNOWN;
     * gender must be non-null or equals throws.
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

    /**
     * Builds an approximate birthday from the age: age 30 gives day 1 of month index 1 (February,
     * since Calendar months start at 0) in the year 30 before the current one; age -1 means
     * unknown and yields null.
     */
    public Date getGoogleUserBirthday() {
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        if (this.age != -1) {
            return new GregorianCalendar(mYear - this.age, 1, 1).getTime();
        }
        return null;
    }

    /**
     * Gives the last fix from the network provider, or null when geolocation is off, no fix
     * exists, or the call throws, because any exception is swallowed.
     */
    public Location getGoogleUserLocation() {
        Location location = null;
        if (this.geolocationIsEnabled) {
            try {
                location = ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            } catch (Exception e) {
            }
        }
        return location;
    }

    /**
     * Only these two package names set values; any other name leaves the id fields as they were.
     * An empty id makes the controller skip that network, so lemonadestand only uses AdColony.
     */
    public void configurePackageNameVariablesInterstitialVideo() {
        if (this.packageNameInterstitial.equals("com.dorvolix.lemonadestand")) {
            this.googleInterstitialAppId = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
            this.AD_COLONY_APP_ID = "YOUR_ADCOLONY_APP_ID_1";
            this.AD_COLONY_ZONE_ID = "YOUR_ADCOLONY_ZONE_ID_1";
            this.VUNGLE_APP_ID = "";
            this.commaSeparatedKeywordsInterstitial = "lemonade stand, lemonade";
            this.geolocationIsEnabled = true;
        } else if (this.packageNameInterstitial.equals("com.dorvolix.colorflashlight")) {
            this.googleInterstitialAppId = "";
            this.AD_COLONY_APP_ID = "YOUR_ADCOLONY_APP_ID_2";
            this.AD_COLONY_ZONE_ID = "YOUR_ADCOLONY_ZONE_ID_2";
            this.VUNGLE_APP_ID = "vungleTest";
            this.commaSeparatedKeywordsInterstitial = "color flashlight, color, flashlight";
            this.geolocationIsEnabled = true;
        }
    }

    /**
     * Order matters: the callbacks and flags must be set and the ids configured before the counter
     * is reset and the controller starts, because the controller reads the ids and the listeners
     * post to these handlers.
     */
    public void requestVideoInterstitialAd(String packageNameTempInterstitial, String genderTemp, int ageTemp, boolean coppa, Handler handlerVideoReadyTemp, Runnable runnableVideoReadyTemp, Handler handlerVideoCompletedTemp, Runnable runnableVideoCompletedTemp) {
        this.packageNameInterstitial = packageNameTempInterstitial;
        this.gender = genderTemp;
        this.age = ageTemp;
        this.adColonyVideoInterstitialReceived = false;
        this.vungleVideoInterstitialReceived = false;
        this.handlerVideoReady = handlerVideoReadyTemp;
        this.runnableVideoReady = runnableVideoReadyTemp;
        this.handlerVideoCompleted = handlerVideoCompletedTemp;
        this.runnableVideoCompleted = runnableVideoCompletedTemp;
        configurePackageNameVariablesInterstitialVideo();
        this.adNetworkNumberInterstitial = 0;
        adNetworkOrderControllerInterstitial();
    }

    // Tries the video networks in order, skipping any without an app id.
    public void adNetworkOrderControllerInterstitial() {
        // Example: with an empty AdColony id, case 0 raises the counter to 1 and recurses into
        // case 1; if the Vungle id is also empty the counter reaches 2 and nothing is requested.
        switch (this.adNetworkNumberInterstitial) {
            case 0:
                if (!this.AD_COLONY_APP_ID.equals("")) {
                    callAdColonyVideoRequest();
                    return;
                } else {
                    this.adNetworkNumberInterstitial++;
                    adNetworkOrderControllerInterstitial();
                    return;
                }
            case 1:
                if (!this.VUNGLE_APP_ID.equals("")) {
                    callVungleVideoRequest();
                    return;
                } else {
                    this.adNetworkNumberInterstitial++;
                    adNetworkOrderControllerInterstitial();
                    return;
                }
            default:
                return;
        }
    }

    public void callAdColonyVideoRequest() {
        // Passes this activity's app and zone ids; readiness arrives later through
        // onAdColonyAdAvailabilityChange, since this activity is the registered listener.
        AdColony.configure(this, "version:1.0,store:google", this.AD_COLONY_APP_ID, this.AD_COLONY_ZONE_ID);
        AdColony.addAdAvailabilityListener(this);
        // Only phones are locked to portrait.
        if (!AdColony.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void callVungleVideoRequest() {
        Toast.makeText(this, "callVungleVideoRequest", Toast.LENGTH_SHORT).show();
        // Fetches the shared instance again and sets the listener to null before setting it, so
        // only vungleListener receives events after init.
        this.vunglePub = null;
        this.vunglePub = VunglePub.getInstance();
        this.vunglePub.init(this, this.VUNGLE_APP_ID);
        this.vunglePub.setEventListener(null);
        this.vunglePub.setEventListener(this.vungleListener);
    }

    public void displayInterstitialVideoAd() {
        // AdColony wins when both flags are set; with neither set the call does nothing.
        if (this.adColonyVideoInterstitialReceived) {
            AdColonyVideoAd ad = new AdColonyVideoAd(this.AD_COLONY_ZONE_ID).withListener(this);
            ad.show();
        } else if (this.vungleVideoInterstitialReceived) {
            this.vunglePub.playAd();
        }
    }

    @Override
    public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
        // An attempt that was not shown leaves the flag and counter as they were, so the caller
        // gets no completion post.
        if (ad.shown()) {
            this.handlerVideoCompleted.post(this.runnableVideoCompleted);
            this.adColonyVideoInterstitialReceived = false;
            this.adNetworkNumberInterstitial = 0;
        }
    }

    @Override
    public void onAdColonyAdStarted(AdColonyAd ad) {
    }

    @Override
    public void onAdColonyAdAvailabilityChange(boolean available, String zoneId) {
        // Availability posts the ready callback; a loss of availability only clears the flag and
        // does not advance the chain to Vungle.
        if (available) {
            this.adColonyVideoInterstitialReceived = true;
            this.handlerVideoReady.post(this.runnableVideoReady);
            return;
        }
        this.adColonyVideoInterstitialReceived = false;
    }
}
