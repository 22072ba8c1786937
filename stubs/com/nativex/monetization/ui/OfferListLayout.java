// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): a screen of offers between the top and bottom bars (base of the offerwall and history).
package com.nativex.monetization.ui;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nativex.monetization.business.OfferBasic;

import java.util.List;

public class OfferListLayout extends LinearLayout {
    protected final OfferwallTopBar topBar;
    private final OfferwallBottomBar bottomBar;
    private final LinearLayout list;

    public static final int OFFER_ID = 5000;

    public OfferListLayout(Context context, DeviceScreenSize screenSize) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        topBar = new OfferwallTopBar(context, screenSize);
        list = new LinearLayout(context);
        list.setOrientation(VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        bottomBar = new OfferwallBottomBar(context, screenSize);
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(bottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Lists the offers, one line each (view ids from OFFER_ID on); a click on one calls onOffer. */
    protected void showOffers(List<OfferBasic> offers, String empty, OnOfferClick onOffer) {
        list.removeAllViews();
        for (OfferBasic offer : offers) {
            TextView line = new TextView(getContext());
            line.setText(offer.getDisplayName() + " - " + offer.getShortConversionActionMessage());
            line.setTextColor(Color.BLACK);
            line.setPadding(16, 16, 16, 16);
            line.setId(OFFER_ID + list.getChildCount());
            if (onOffer != null) line.setOnClickListener(v -> onOffer.onOffer(offer));
            list.addView(line);
        }
        if (offers.isEmpty()) {
            TextView line = new TextView(getContext());
            line.setText(empty);
            line.setTextColor(Color.DKGRAY);
            list.addView(line);
        }
    }

    public void release() {
        topBar.release();
        bottomBar.release();
        removeAllViews();
    }

    public interface OnOfferClick { void onOffer(OfferBasic offer); }
}
