package com.nativex.monetization;

/**
 * A list of Constants that are used for the MonetizationSDK.
 * 
 *
 */
public class Constants {
	//*************************** Footer Action Constants **************************
	/** The footer action type - show both pending and completed */
	public static final int BOTH = 0;
	//******************************************************************************
	
	//************************* Featured Offer Type Constants *************************
	/** The type of display showing the offer in a {@code Dialog} with an image and text */
	public static final int FEATURED_OFFER_TYPE_DIALOG = 0;
	/** The type of display showing the offer in an {@code Interstitial} with an image and text */
	public static final int FEATURED_OFFER_TYPE_INTERSTITIAL = 1;
	/** The type of display showing the offer in a banner placed above the content view with an image and text */
	public static final int FEATURED_OFFER_TYPE_BANNER = 2;
	/** The type of display which does not show any featured offer and hides ads. */
	public static final int FEATURED_OFFER_TYPE_HIDE = 3;
	//*********************************************************************************
	
	/**  The key for the url for displaying the reward web offer wall*/
	public static final String INTENT_EXTRA_WEB_OFFERWALL_URL = "WebDiscoveryWallUrl";
	
	//**************************** Height Constants ****************************
	/** The height in pixels of a 7 inch device */
	public static final int HEIGHT_7_INCH = 640;
	/** The height in pixels of a 10 inch device */
	public static final int HEIGHT_10_INCH = 800;
	//**************************************************************************
	
	//**************************** Width Constants *****************************
	/** The width in pixels of a 7 inch device */
	public static final int WIDTH_7_INCH = 480;
	/** The width in pixels of a 10 inch device */
	public static final int WIDTH_10_INCH = 600;
	//**************************************************************************
	
	/** Orientation constants - portrait mode */
	public static final int PORTRAIT_MODE = 1;
	/** Orientation constant - landscape mode */
	public static final int LANDSCAPE_MODE = 2;
	
	/** StatsD Named URL Create Session */
	public static final String STATSD_CREATE_SESSION = "CreateSession";
	
	/** StatsD Named URL for Redeem Balance */
	public static final String STATSD_REDEEM_BALANCE = "RedeemBalance";
	
	/** StatsD Named URL for Non Reward Get Featured Offer */
	public static final String STATSD_GET_FEATURED_OFFER = "GetFeaturedOffer";

	/** StatsD Named URL Get Qualified Offers */
	public static final String STATSD_GET_QUALIFIED_OFFERS = "NativeRewardDiscoveryWall";
	
	/** StatsD Named for Non Reward Web Offer Wall */
	public static final String STATSD_NON_REWARD_WEB_OFFERWALL = "NonRewardWebDiscoveryWall";
	
	/** StatsD Named for Reward Web Offer Wall */
	public static final String STATSD_REWARD_WEB_OFFERWALL = "RewardWebDiscoveryWall";

	/** Name used for tracking performance of Rich Media */
	public static final String STATSD_RICH_MEDIA = "RichMedia";
}
