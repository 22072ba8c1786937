// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): the featured (non-reward) offer.
package com.nativex.monetization.nonreward;

import com.nativex.monetization.business.OfferBasic;

public class NonRewardManager {
    private static OfferBasic featuredOffer;

    public static OfferBasic getFeaturedOffer() { return featuredOffer; }
    public static void setFeaturedOffer(OfferBasic offer) { featuredOffer = offer; }
}
