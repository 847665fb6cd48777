// Stand-in for AdMob's full-screen ad activity (com.google.android.gms.ads.AdActivity); AdMob cannot be
// used here. It shows a coloured "Ad" page that closes when tapped.
package com.google.android.gms.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdActivity extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView ad = new TextView(this);
        ad.setText("Ad");
        ad.setTextSize(48);
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(0xFF6A1B9A);
        ad.setOnClickListener(this);
        setContentView(ad);
    }

    public void onClick(View v) {
        finish();
    }
}
