// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): its page screen (privacy, help): the page at InterstitialUrl in the non-reward Interstitial view.
package com.nativex.monetization.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;

import com.nativex.monetization.nonreward.Interstitial;

public class InterstitialActivity extends Activity {
    private Interstitial interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        interstitial = new Interstitial(this, getIntent().getIntExtra("InterstitialBackgroundColor", Color.WHITE));
        interstitial.setOnDismissListener(view -> finish());
        setContentView(interstitial);
        String url = getIntent().getStringExtra("InterstitialUrl");
        if (url != null) interstitial.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        interstitial.destroy();
        super.onDestroy();
    }
}
