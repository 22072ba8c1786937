/*
 * Builds an offer detail screen as a vertical stack: a top bar, then a content column with the
 * offer's icon, title and short message, a themed separator, the full HTML message in a scrolling
 * web view and a proceed button, then a bottom bar. The constructor calls init, createViews,
 * setupLayouts and setupViews in that order, because the layout sizes depend on values that init
 * resolves for the screen size. Callers fill the screen with setOffer, attach close and proceed
 * listeners, and may show or dismiss a single progress dialog. release tears down the children,
 * the web view and any open dialog.
 */
package com.nativex.monetization.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nativex.common.Log;
import com.nativex.monetization.business.OfferBasic;
import com.nativex.monetization.custom.views.CustomImageView;
import com.nativex.monetization.enums.StringResources;
import com.nativex.monetization.manager.DialogManager;
import com.nativex.monetization.manager.StringsManager;
import com.nativex.monetization.theme.OriginalTheme;
import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;

public class OfferDescriptionLayout extends LinearLayout{
	
	/**
	 * View ids for the children. OfferDescription's RelativeLayout rules refer to
	 * ID_DESCRIPTION_ICON and ID_DESCRIPTION_TITLE, so these ids must stay distinct within that
	 * layout.
	 */
	public static final int ID_OFFER_DESCRIPTION = 3000;
	public static final int ID_DESCRIPTION_ICON = 3001;
	public static final int ID_DESCRIPTION_TITLE = 3002;
	public static final int ID_DESCRIPTION_SHORT = 3003;
	public static final int ID_FULL_MESSAGE = 3004;
	public static final int ID_SEPARATOR = 3005;
	public static final int ID_PROCEED = 3006;
	public static final int ID_TOPBAR = 3007;
	public static final int ID_BOTTOMBAR =3008;
	public static final int ID_DESCRIPTION_LAYOUT = 3009;
	
	private OfferwallTopBar topBar=null;
	private OfferDescription description = null;
	private ImageView  separator = null;
	private ScrollTextView fullDescription = null;
	private Button proceed = null;
	private OfferwallBottomBar bottomBar = null;
	private LinearLayout offerDescriptionLayout = null;
	private OfferBasic offer = null;
	private ProgressDialog progressDialog = null;
	
	/**
	 * Each size is built from four values. init passes it to setScreensizes together with the
	 * screen size, and from then on the code reads only its size field.
	 */
	private ScreenDependendSize topBarHeight = new ScreenDependendSize(35	,40	,40	,40 );
	private ScreenDependendSize bottomBarHeight = new ScreenDependendSize(30		,35	,35	,35	);
	private ScreenDependendSize proceedHeight = new ScreenDependendSize(  35	,40	, 40	,	50 );
	private ScreenDependendSize proceedWidth = new ScreenDependendSize(140	,160	,200	,200   );
	private ScreenDependendSize iconSize = new ScreenDependendSize  (  60	,	80	,100	,120);
	private ScreenDependendSize proceedPadding = new ScreenDependendSize(  10	,	10	,10	,10   );
	private ScreenDependendSize descriptionPadding = new ScreenDependendSize( 10	,	10	,10	,10 );

	public OfferDescriptionLayout(Context context, DeviceScreenSize screenSize) {
		super(context);
		init(context,screenSize);
		createViews(context,screenSize);
		setupLayouts();
		setupViews();
	}
	
	/**
	 * Must run before createViews and setupLayouts. The inner OfferDescription and the layout
	 * params read the size fields of iconSize, descriptionPadding and the others, and
	 * setScreensizes is what sets those fields for the given screen size.
	 */
	public void init(Context context, DeviceScreenSize screenSize)
	{	
		ScreenDependendSize.setScreensizes(screenSize,
		bottomBarHeight,
		proceedHeight,
		proceedWidth,
		topBarHeight,
		iconSize,
		proceedPadding,
		descriptionPadding);
	}
	
	/**
	 * The order of the addView calls sets the on-screen order. This layout holds topBar, the
	 * content column and bottomBar, and the column holds description, separator, fullDescription
	 * and proceed, from top to bottom.
	 */
	public void createViews(Context context, DeviceScreenSize screenSize)
	{
		offerDescriptionLayout =new LinearLayout(context);
		offerDescriptionLayout.setId(ID_DESCRIPTION_LAYOUT);
		
		topBar = new OfferwallTopBar(context,screenSize);
		topBar.setId(ID_TOPBAR);
		
	    description = new OfferDescription(context);
		description.setId(ID_OFFER_DESCRIPTION);
		
		separator = new ImageView(context);
		separator.setId(ID_SEPARATOR);
		
		fullDescription = new ScrollTextView(context);
		fullDescription.setId(ID_FULL_MESSAGE);
		
		proceed=new Button(context);
		proceed.setId(ID_PROCEED);
	    
		bottomBar = new OfferwallBottomBar(context,screenSize);
		bottomBar.setId(ID_BOTTOMBAR);
		
		setOrientation(LinearLayout.VERTICAL);
		offerDescriptionLayout.setOrientation(LinearLayout.VERTICAL);
		
		offerDescriptionLayout.addView(description);
		offerDescriptionLayout.addView(separator);
		offerDescriptionLayout.addView(fullDescription);
		offerDescriptionLayout.addView(proceed);
		
		addView(topBar);
		addView(offerDescriptionLayout);
		addView(bottomBar);
	}
	
	public void setupLayouts()
	{
		// Both weight sums are 100 and match their children's weights: 0.1 + 99.8 + 0.1 for this
		// layout and 0.1 + 0.1 + 99.7 + 0.1 for the column. Spare height is shared out by weight,
		// so nearly all of it goes to the content column and the full message. For example, with
		// 1000 px spare, the column gets 998 px and each bar gets 1 px.
		setWeightSum(100);
		offerDescriptionLayout.setWeightSum(100);
		
		LinearLayout.LayoutParams offerDescriptionParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
		LayoutParams.WRAP_CONTENT,0.1f);
		offerDescriptionParams.setMargins(5, 5, 5, 5);
		description.setLayoutParams(offerDescriptionParams);
		
		LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
		LayoutParams.WRAP_CONTENT,0.1f);
		separatorParams.setMargins(0, proceedPadding.size, 0, 0);
		separator.setLayoutParams(separatorParams);
		
		LinearLayout.LayoutParams fullDescriptionParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
		LayoutParams.WRAP_CONTENT,99.7f);
		fullDescriptionParams.setMargins(descriptionPadding.size, 0, descriptionPadding.size, 0);
		fullDescription.setLayoutParams(fullDescriptionParams);
		
		// The proceed button has a fixed size taken from proceedWidth and proceedHeight and is
		// centered horizontally. proceedPadding adds equal space above and below it, and it also
		// sets the gap above the separator.
		LinearLayout.LayoutParams proceedParams = new LinearLayout.LayoutParams(proceedWidth.size,proceedHeight.size,0.1f);
		proceedParams.setMargins(0, proceedPadding.size, 0, proceedPadding.size);
		
		proceedParams.gravity=Gravity.CENTER_HORIZONTAL;
		proceed.setLayoutParams(proceedParams);
		
		// The bars get a fixed height from the resolved sizes. Their small weight adds only a
		// sliver of extra space.
		LinearLayout.LayoutParams topBarParams = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, topBarHeight.size ,0.1f);
		topBar.setLayoutParams(topBarParams);
		
		LinearLayout.LayoutParams offerDescriptionLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,99.8f);
		offerDescriptionLayout.setLayoutParams(offerDescriptionLayoutParams);
		
		LinearLayout.LayoutParams bottomBarParams = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, bottomBarHeight.size,0.1f);
		bottomBar.setLayoutParams(bottomBarParams);
		
	}
	
	public void setupViews()
	{
		ThemeManager.setViewBackground(proceed, ThemeElementTypes.OFFERWALL_OFFER_DESCRIPTION_PROCEED_BUTTON_BACKGROUND);
		
		// The proceed label and its text color come from the strings and the theme only when the
		// theme is not an OriginalTheme. Under OriginalTheme the button shows only its themed
		// background.
		if (!(ThemeManager.getTheme() instanceof OriginalTheme))
		{
			proceed.setText(StringsManager.getString(StringResources.OFFERWALL_OFFER_DESCRIPTION_PROCEED_BUTTON));
			proceed.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_OFFER_DESCRIPTION_PROCEED_BUTTON_TEXT_COLOR));
		}
		
	    ThemeManager.setViewBackground( separator, ThemeElementTypes.OFFERWALL_OFFER_DESCRIPTION_SEPARATOR);
	    
	    // The top bar's button is hidden here, but setOnCloseListener still passes a listener to
	    // the bar.
	    topBar.hideButton();
	    // Sets the web view's default font size, which then applies to the HTML text set later by
	    // setOffer.
	    fullDescription.setTextSize(15);
	    
	    ThemeManager.setViewBackground(this, ThemeElementTypes.OFFERWALL_OFFER_DESCRIPTION_BACKGROUND);
	    
	    
	}
	
	/**
	 * A null offer is ignored, and the previous content stays on screen. Otherwise the offer is
	 * stored, and its display name, short and full conversion messages and small icon URL fill the
	 * views; the full message is rendered as HTML by ScrollTextView. Any exception is logged and
	 * swallowed, so the views can be left partly filled.
	 */
	public void setOffer(OfferBasic selectedOffer)
	{
		
		try
		{
			if (selectedOffer!=null)
			{
				offer = selectedOffer;
				
				description.setTitle(offer.getDisplayName());
				description.setShortDescription( offer.getShortConversionActionMessage());
				description.setIcon( offer.getSmallIconUrl());
				
				fullDescription.setText(offer.getFullConversionActionMessage());
				
				
			}
		}
		
		catch(Exception ex)
		{
			Log.d("OfferDescriptionLayout: Unexpected exception caught in setOffer().");
			ex.printStackTrace();
			
		}
	}
	
	/**
	 * Does nothing once release has cleared topBar.
	 */
	public void setOnCloseListener(OnClickListener closeListener)
	{
		if(topBar !=null)
			topBar.setCloseListener(closeListener);
	}
	
	/**
	 * Tears down in a fixed order. Each child is released or has its background removed, and then
	 * its field is set to null, so null-checked methods such as setIcon and setOnProceedClicked do
	 * nothing afterwards. The progress dialog is dismissed and all children are removed last. An
	 * exception skips the remaining steps and is only logged.
	 */
	public void release()
	{
		try
		{
			
			if (description!=null)
			{
				description.release();
				description=null;
			}
			
	   		if(proceed!=null)
    		{
	   			proceed.setBackgroundDrawable(null);
	   			proceed=null;
    		}
	   		
	   		if(separator!=null)
    		{
	   			separator.setBackgroundDrawable(null);
	   			separator=null;
    		}
	   		
	   		if(topBar!=null)
    		{
	   			topBar.release();
	   			topBar=null;
    		}
			
	    	if(fullDescription!=null)
    		{
	    		// Removes and destroys the web view before clearing the scroll view's own
	    		// children.
	    		fullDescription.release();
	    		fullDescription.removeAllViews();
	    		fullDescription=null;
    		}
	    	
	    	if(offerDescriptionLayout!=null)
    		{
	    		offerDescriptionLayout.removeAllViews();
	    		offerDescriptionLayout=null;
    		}
	    	
	    	dismissProgressDialog();
	    	removeAllViews();
			
		}
		
		catch(Exception ex)
		{
			Log.d("OfferDescriptionLayout: Unexpected exception caught in release().");
			ex.printStackTrace();
		}
	}
	
	
	
	
	public void  setIcon(String iconUrl)
	{
		if (description!=null)
			description.setIcon(iconUrl);
	}
	
	public void setOnProceedClicked(OnClickListener onProceedClickListener)
	{
		if (proceed!=null)
			proceed.setOnClickListener(onProceedClickListener);
	}
	
	/**
	 * Keeps at most one dialog. Calls made while a dialog is stored do nothing, and a new dialog
	 * is shown only after dismissProgressDialog has cleared the field.
	 */
	public void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = DialogManager.getInstance().showProgressDialog(getContext());
		}
	}
	
	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	
	/**
	 * As a non-static inner class, it reads the outer iconSize and descriptionPadding. It must
	 * therefore be created after init has resolved those sizes, which is the case because
	 * createViews creates it.
	 */
	public class OfferDescription extends RelativeLayout
	{
		
		private CustomImageView icon = null;
		private TextView title = null;
		private TextView shortDescription = null;
		
		public OfferDescription(Context context) {
			super(context);
			init();
			createViews(context);
			setupLayouts();
			setupViews();
		}
		
		private void init()
		{    			
		
		}
		
		private void createViews( Context context)
		{
			icon = new CustomImageView(context);
			title = new TextView(context);
			shortDescription = new TextView(context);
			
			icon.setId(ID_DESCRIPTION_ICON);
			title.setId(ID_DESCRIPTION_TITLE);
			shortDescription.setId(ID_DESCRIPTION_SHORT);
			
			addView(icon);
			addView(title);
			addView(shortDescription);
			
		}
		
		
		/**
		 * The icon is a square of iconSize, centered vertically at the left edge. The title sits
		 * to the right of the icon at the top, and the short message sits to the right of the icon
		 * below the title. descriptionPadding sets their side margins and the gap above the short
		 * message.
		 */
		private void setupLayouts()
		{
			RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSize.size,iconSize.size);
			iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
			iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			icon.setLayoutParams(iconParams);
			
			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			titleParams.setMargins(descriptionPadding.size, 0, descriptionPadding.size, 0);
			titleParams.addRule(RelativeLayout.RIGHT_OF,ID_DESCRIPTION_ICON);
			titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			title.setLayoutParams(titleParams);
			
			RelativeLayout.LayoutParams shortDescriptionParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			shortDescriptionParams.setMargins(descriptionPadding.size, descriptionPadding.size, descriptionPadding.size, 0);
			shortDescriptionParams.addRule(RelativeLayout.RIGHT_OF,ID_DESCRIPTION_ICON);
			shortDescriptionParams.addRule(RelativeLayout.BELOW,ID_DESCRIPTION_TITLE);
			shortDescription.setLayoutParams(shortDescriptionParams);
		}
		
		private void setupViews()
		{
				title.setTextColor( ThemeManager.getColor(ThemeElementTypes.OFFERWALL_OFFER_DESCRIPTION_OFFER_TITLE_TEXT_COLOR));
				title.setTypeface(Typeface.DEFAULT_BOLD);
				title.setTextSize(18);
				
				shortDescription.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_OFFER_DESCRIPTION_SHORT_MESSAGE_TEXT_COLOR));
				shortDescription.setTextSize(15);
		}
		
	    public void release()
	    {
	    	try
	    	{
	    		removeAllViews();
	    	}
	    	
	    	catch(Exception ex)
	    	{
	    		Log.d("OfferDescriptionLayout: Unexpected exception caught in OfferDescription.release().");
				ex.printStackTrace();
	    	}
	    	
	    }
	    
	    public void setIcon(String iconUrl)
	    {
    		icon.setImageFromInternet(iconUrl);
	    }
	    
	    public void setTitle(String title)
	    {
	    	this.title.setText(title);
	    }
	    
	    public void setShortDescription(String shortDescription)
	    {
	    	this.shortDescription.setText(shortDescription);
	    }
	    
	}
	
	/**
	 * Shows HTML text in a WebView with JavaScript disabled, wrapped in a ScrollView. getText
	 * returns the raw HTML last passed to setText, not the wrapped markup that is loaded.
	 */
	public class ScrollTextView extends ScrollView {

        
        
        private WebView textView = null;
        private String text;

        public ScrollTextView(Context context) {
            super(context);

            textView = new WebView(context);
            textView.getSettings().setJavaScriptEnabled(false);
            addView(textView);


        }
        
        /**
         * Wraps the input in html tags and then in a gray font tag. For example, "Install" becomes
         * <font color='gray'><html>Install</html></font>. The result is loaded as text/html in
         * UTF-8, with a null base URL and a null history URL.
         */
        public void setText(String html)
        {
        	 String styledHtml = "<html>" + html + "</html>";
        	 String mimeType = "text/html";
        	 String encoding = "utf-8";
        	 String postProcessedData = "<font color='gray'>" + styledHtml +"</font>";
        	 
        	 this.text=html;
        	 // fully transparent background
        	 textView.setBackgroundColor(0);
        	 textView.loadDataWithBaseURL( null,postProcessedData, mimeType, encoding, null);
        }
        
        public String getText()
        {
        	return this.text;
        }
        
        public void setTextSize(int size)
        {
        	textView.getSettings().setDefaultFontSize(size);
        }
        
        /**
         * Detaches the web view from its parent before calling destroy(). Any failure is logged
         * and ignored, so the caller's release can continue.
         */
        public void release()
        {
        	try
        	{
        		textView.destroyDrawingCache();
        		if (textView.getParent()!=null)
        		{
        			ViewGroup parent = (ViewGroup)textView.getParent();
        			parent.removeView(textView);
        		}

        		textView.destroy();
        	}
        	
        	catch(Exception e)
        	{
        		Log.e("Exception caught while releasing web view");
        	}
        	
        }
	}
}
