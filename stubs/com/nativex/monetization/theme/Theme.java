// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): a theme: a colour for each themed part.
package com.nativex.monetization.theme;

import android.graphics.Color;

public class Theme {
    public int getColor(ThemeElementTypes type) {
        switch (type) {
            case OFFERWALL_TOPBAR_BACKGROUND: case OFFERWALL_BOTTOMBAR_BACKGROUND: return Color.rgb(20, 60, 110);
            case OFFERWALL_TOPBAR_CLOSE_BACKGROUND: return Color.rgb(190, 40, 40);
            case OFFERWALL_TOPBAR_BUTTON_NORMAL_BACKGROUND: case OFFERWALL_BOTTOMBAR_SUPPORT_BACKGROUND: return Color.rgb(60, 120, 190);
            case OFFERWALL_OFFER_DESCRIPTION_PROCEED_BUTTON_BACKGROUND: return Color.rgb(30, 140, 60);
            case OFFERWALL_OFFER_DESCRIPTION_BACKGROUND: return Color.WHITE;
            case OFFERWALL_OFFER_DESCRIPTION_SEPARATOR: return Color.LTGRAY;
            case OFFERWALL_OFFER_DESCRIPTION_OFFER_TITLE_TEXT_COLOR: case OFFERWALL_OFFER_DESCRIPTION_SHORT_MESSAGE_TEXT_COLOR: return Color.BLACK;
            default: return Color.WHITE;
        }
    }
}
