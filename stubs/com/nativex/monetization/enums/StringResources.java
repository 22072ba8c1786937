// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): the keys of its texts.
package com.nativex.monetization.enums;

public enum StringResources {
    OFFERWALL_TOPBAR_REWARDS("Rewards"),
    OFFERWALL_TOPBAR_HISTORY("History"),
    OFFERWALL_BOTTOM_BAR_PRIVACY_CONTENT_TITLE("Privacy"),
    OFFERWALL_BOTTOM_BAR_HELP_ALERT_TITLE("Need help?"),
    OFFERWALL_OFFER_DESCRIPTION_PROCEED_BUTTON("Proceed");

    public final String english;

    StringResources(String english) { this.english = english; }
}
