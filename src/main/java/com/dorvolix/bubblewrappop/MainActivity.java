package com.dorvolix.bubblewrappop;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import in.ubee.api.Ubee;
import in.ubee.api.UbeeOptions;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.AdView;
import in.ubee.api.ads.interstitial.InterstitialAd;
import in.ubee.api.ads.interstitial.InterstitialAdListener;

public class MainActivity extends LocalAdvertisingActivity {

	// Ubee ad objects, used when the device region is Brazil
	InterstitialAd interstitialAdUbee;
	InterstitialAd adUbee;
	
	BubbleGame game;
	
	String mode = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if(extras == null) {
				mode = null;
			} else {
				mode = extras.getString("mode");
			}
		} else {
			// On recreation the mode comes from the saved state bundle rather than the intent
			// extras.
			mode = (String) savedInstanceState.getSerializable("mode");
		}
		
		// When no mode was passed in, free play is chosen by default
		if(mode == null) {
			mode = "freePlay";
		}
		
		// The Application object is cast to BubbleGame, so the manifest must declare BubbleGame as
		// the application class or this throws.
		game = (BubbleGame) getApplication();
		game.initializeUi(this);
		game.newGame(game.currentWrap, mode);
	
		try {
			// getISO3Country can throw for locales with no three-letter code; the catch below then
			// falls back to the local ad network.
			if(getResources().getConfiguration().locale.getISO3Country().equals("BRA")) {
			
				//Brazil
				UbeeOptions options = UbeeOptions.getInstance(this);
				options.setAdsKey("UBEE_ADS_KEY_PLACEHOLDER", "UBEE_ADS_SECRET_PLACEHOLDER");
				options.setLogEnabled(true);
				Ubee.init(this, options);
			
				//		Locate the Banner Ad in activity_main.xml
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.adPlaceholder);

				// Instantiate the banner view
				AdView adView = new AdView(this);
				adView.setType(AdType.DISPLAY_BANNER_SMALL);
				adView.loadAd();
				layout.addView(adView);
			
				// adUbee is set only once onAdReady fires, so it stays null until an interstitial
				// has loaded.
				interstitialAdUbee = new InterstitialAd(this);
				interstitialAdUbee.setInterstitialAdListener(new InterstitialAdListener() {

					@Override
					public void onAdReady(InterstitialAd ad) {
						adUbee = ad;
					}

					@Override
					public void onAdOpened(InterstitialAd ad) {}
					@Override
					public void onAdClosed(InterstitialAd ad) {}
				});
				interstitialAdUbee.loadAd();
			} else {
				displayLocalBannerAd();
				requestLocalInterstitialAd();
			}
		} catch(Exception e) {
			displayLocalBannerAd();
			requestLocalInterstitialAd();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Handle item selection
		switch (item.getItemId())
		{
			case R.id.new_game:
				game.newGame(game.currentWrap, mode);
				return true;
			default:
				return super.onOptionsItemSelected(item);		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("mode", mode);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A configuration change such as rotation recreates the activity: no ad is shown then
		if (isChangingConfigurations()) {
			return;
		}
		try {
			if(getResources().getConfiguration().locale.getISO3Country().equals("BRA")) {
				// Throws if no Ubee interstitial became ready; the catch then shows the local
				// interstitial instead.
				adUbee.show();
			} else {
				displayInterstitialAd();
			}
		} catch(Exception e) {
			displayInterstitialAd();
		}
	}
	
}
