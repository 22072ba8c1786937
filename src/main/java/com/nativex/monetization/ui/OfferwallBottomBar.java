/*
 * Draws the offer wall's bottom bar, with attribution text on the left, an underlined privacy
 * link, and a help button on the right. Only the constructor that takes a DeviceScreenSize builds
 * the children; it resolves sizes, creates the views, applies the layout rules and styles them, in
 * that order. The other three constructors leave the bar empty. Tapping privacy or help first
 * checks connectivity, then either shows a no-network dialog or opens InterstitialActivity on a
 * page URL built from a server path. release clears text, listeners and backgrounds and removes
 * the children.
 */
package com.nativex.monetization.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nativex.advertiser.NetworkConnectionManager;
import com.nativex.common.Log;
import com.nativex.common.ServerConfig;
import com.nativex.common.Utilities;
import com.nativex.monetization.activities.InterstitialActivity;
import com.nativex.monetization.enums.StringResources;
import com.nativex.monetization.manager.DialogManager;
import com.nativex.monetization.manager.StringsManager;
import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;

public class OfferwallBottomBar extends RelativeLayout{
	
	/**
	 * View ids used by the RelativeLayout rules in setupLayouts. The privacy text is placed
	 * relative to ID_QUESTION_MARK and ID_POWERED_BY.
	 */
	public static final int ID_POWERED_BY = 2501;
	public static final int ID_PRIVACY = 2503;
	public static final int ID_QUESTION_MARK = 2504;
	/**
	 * Horizontal padding of the help button in dp, converted to pixels in setupViews.
	 */
	private static final int NEED_HELP_PADDING = 8;
	
	private TextView poweredBy = null;
	private TextView privacy = null;
	private Button questionMark = null;
	private SpannableString privacyContent = null;
	
	/**
	 * setupScreenParams resolves these for the screen size, and it must do so before setupLayouts
	 * reads their size fields.
	 */
	private ScreenDependendSize questionMarkSize = new ScreenDependendSize( 30	, 30 ,30,  30);
	private ScreenDependendSize horizontalPadding = new ScreenDependendSize( 5	, 5,  10,  10 );
	
	
	
	public OfferwallBottomBar(Context context) {
		super(context);
	}	
	
	public OfferwallBottomBar(Context context, AttributeSet attrs){
		super(context,attrs);		
	}	
	
	public OfferwallBottomBar(Context context, AttributeSet attrs, int defStyle){
		super(context,attrs,defStyle);      		
	}
	
	public OfferwallBottomBar(Context context, DeviceScreenSize screenSize) {
		super(context);
		
	    init();
	    setupScreenParams(screenSize);
	    createViews(context);
	    setupLayouts();
	    setupViews();
	}
	
	private void init()
	{    			
	
	}
	
	private void setupScreenParams(DeviceScreenSize screenSize)
	{
		ScreenDependendSize.setScreensizes(screenSize, questionMarkSize,  horizontalPadding);
	}
		
	private void createViews( Context context)
	{
		poweredBy = new TextView(context);
		privacy = new TextView(context);
	    questionMark = new Button(context);
	    
	    poweredBy.setId(ID_POWERED_BY);
	    privacy.setId(ID_PRIVACY);
	    questionMark.setId(ID_QUESTION_MARK);
	    	    
	    addView(poweredBy);
	    addView(privacy);
	    addView(questionMark);
	   
	}
	
	
	/**
	 * The attribution is pinned left and the help button right, both centered vertically. The
	 * privacy text sits left of the help button and is top-aligned with the attribution, so both
	 * ids must be set before these rules take effect. horizontalPadding separates each view from
	 * the edge or from its neighbor.
	 */
	private void setupLayouts()
	{
		
		RelativeLayout.LayoutParams poweredByParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		poweredByParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		poweredByParams.addRule(RelativeLayout.CENTER_VERTICAL);
		poweredByParams.setMargins(horizontalPadding.size, 0, 0, 0);
		poweredBy.setLayoutParams(poweredByParams);
		
		RelativeLayout.LayoutParams questionMarkParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, questionMarkSize.size);
		questionMarkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		questionMarkParams.addRule(RelativeLayout.CENTER_VERTICAL);
		questionMarkParams.setMargins(0, 0, horizontalPadding.size, 0);
		questionMark.setGravity(Gravity.CENTER);
		questionMark.setLayoutParams(questionMarkParams);
		
		
		RelativeLayout.LayoutParams privacyParams =  new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		privacyParams.addRule(RelativeLayout.LEFT_OF ,ID_QUESTION_MARK);
		privacyParams.addRule(RelativeLayout.ALIGN_TOP,ID_POWERED_BY);
		privacyParams.setMargins(0, 0, horizontalPadding.size, 0);
		privacy.setLayoutParams(privacyParams);
		
		
	}
	
	private void setupViews()
	{
		// The theme color is turned into a hex string and placed after # in both font tags, then
		// rendered by Html.fromHtml, so both parts of the attribution share one color.
		String powererByColor = Utilities.convertColorToRGBHex(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_BOTTOMBAR_LOGO_TEXT_COLOR));
		
	    StringBuilder poweredByString = new StringBuilder("<font size=\"13\" color=\"#" + powererByColor + "\">Powered by</font>");
	    poweredByString.append("<b><font size=\"14\" color=\"#" + powererByColor + "\"> NativeX</font></b>");
	    poweredBy.setText(Html.fromHtml(poweredByString.toString()));
		
	    privacy.setTextColor(ThemeManager.getColor( ThemeElementTypes.OFFERWALL_BOTTOMBAR_PRIVACY_TEXT_COLOR ));
	    privacyContent = new SpannableString(StringsManager.getString(StringResources.OFFERWALL_BOTTOM_BAR_PRIVACY_CONTENT_TITLE));
	    // The underline covers the whole privacy title, from index 0 to its length.
	    privacyContent.setSpan(new UnderlineSpan(), 0, privacyContent.length(), 0);
	    privacy.setText(privacyContent);
	    privacy.setTextSize(12);
	    
	    privacy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(android.view.View v) {
				
				try
				{
					// Checks connectivity first. With no connection, only the dialog is shown and
					// no activity is started.
					if ( ! (NetworkConnectionManager.getInstance(v.getContext()).isConnected()))
					{
						Log.e("Internet Connection Status: No Internet Connection");
						DialogManager.getInstance().showNoNetrowkConnectivityDialog(getContext());
					}
					
					else
					{
					Intent privacyIntent = new Intent(getContext(),InterstitialActivity.class);
					// ServerConfig.applyConfiguration turns the relative path into the URL sent as
					// the InterstitialUrl extra. FLAG_ACTIVITY_SINGLE_TOP reuses an
					// InterstitialActivity that is already at the top of the stack instead of
					// starting another.
					String url =ServerConfig.applyConfiguration("/AfppApi/PrivacyPolicyNew.aspx?PlatformType=2&ClickedFromNative=true");
					privacyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					privacyIntent.putExtra("InterstitialUrl", url);
					privacyIntent.putExtra("InterstitialBackgroundColor", Color.WHITE);
					
				    getContext().startActivity(privacyIntent);
				    Log.d("PrivacyPolicy url : " + url);
					}
				}
				
				catch(Exception ex)
				{
					// Any failure while checking or launching is only logged, and the click then
					// has no effect.
					Log.e("OfferwallBottomBar: Unexpected exception caught when the user clicked on Privacy",ex);
				}
			}});

	    questionMark.setOnClickListener(new OnClickListener()
	    {

			@Override
			public void onClick(View v) {
				try
				{
					
					if ( ! (NetworkConnectionManager.getInstance(v.getContext()).isConnected()))
						
				    {
						DialogManager.getInstance().showNoNetrowkConnectivityDialog(getContext());
				    }
					
					else
					{
					Intent helpIntent = new Intent(getContext(),InterstitialActivity.class);
					// Same flow as the privacy click, but for the help page and without logging
					// the URL.
					String url =ServerConfig.applyConfiguration("/AfppApi/FAQ.aspx?PlatformType=2&ThemeName=OW_Default&ClickedFromNative=true");
					helpIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					helpIntent.putExtra("InterstitialUrl", url);
					helpIntent.putExtra("InterstitialBackgroundColor", Color.WHITE);
				    getContext().startActivity(helpIntent);
					}
					
				}
				
				catch(Exception ex)
				{
					Log.e("OfferwallBottomBar: Unexpected exception caught when the user tried to Send Support Mail.",ex);
				}
				
			}
	    });


		questionMark.setMaxLines(1);
		questionMark.setTextSize(11);
		questionMark.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_BOTTOMBAR_SUPPORT_TEXT_COLOR));
		questionMark.setText(StringsManager.getString(StringResources.OFFERWALL_BOTTOM_BAR_HELP_ALERT_TITLE));
		

		ThemeManager.setViewBackground(questionMark, ThemeElementTypes.OFFERWALL_BOTTOMBAR_SUPPORT_BACKGROUND);
	    ThemeManager.setViewBackground(this, ThemeElementTypes.OFFERWALL_BOTTOMBAR_BACKGROUND);
	    // Converts 8 dp to pixels for the current density, for example 16 px at density 2.0. The
	    // vertical padding of 4 is in raw pixels.
	    int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, NEED_HELP_PADDING,getContext().getResources().getDisplayMetrics());
		questionMark.setPadding(px, 4, px, 4);
	}
	
	/**
	 * Clears the privacy text and both click listeners, which are anonymous inner classes holding
	 * this bar, then sets the fields to null and removes the children. Every field is
	 * null-checked, so a second release, or a release on a bar built without a screen size, does
	 * not fail on them.
	 */
	public void release()
	{
		try
		{
			
	    	if(privacy!=null)
    		{
	    		privacy.setText(null);
	    		privacy.setOnClickListener(null);
	    		privacy=null;
    		}
	    	
	    	if(questionMark!=null)
    		{
	    		questionMark.setOnClickListener(null);
	    		questionMark.setBackgroundDrawable(null);
	    		questionMark=null;
    		}
			setBackgroundDrawable(null);
			setBackgroundDrawable(null);
			removeAllViews();
		}
		
		catch(Exception ex)
		{
			Log.d("OfferwallBottomBar: Unexpected exception caught while releasing.");
			ex.printStackTrace();
		}
	}
	

}
