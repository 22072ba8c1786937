/*
 * Builds the offerwall's top bar: a close image at the left edge, a scrolling title, and "rewards"
 * and "history" buttons at the right edge, styled from theme colors and drawables and localized
 * strings. Only the constructor that takes a DeviceScreenSize creates the child views. The other
 * constructors leave them null, which is why every public method null-checks them. The two
 * selection methods swap which of the two buttons is shown and move the rewards button between the
 * right edge and the spot beside history.
 */
package com.nativex.monetization.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nativex.common.Log;
import com.nativex.monetization.custom.views.ScrollingTextView;
import com.nativex.monetization.enums.StringResources;
import com.nativex.monetization.manager.DensityManager;
import com.nativex.monetization.manager.MonetizationSharedDataManager;
import com.nativex.monetization.manager.StringsManager;
import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;

public class OfferwallTopBar extends RelativeLayout {
	
	/**
	 * Child view ids that the RelativeLayout rules in setViewsLayouts use to place siblings
	 * relative to each other, so the four values must stay distinct.
	 */
	public static final int ID_CLOSE = 101;
	public static final int ID_TITLE = 102;
	public static final int ID_REWARDS = 103;
	public static final int ID_HISTORY = 104;
	
	private ScrollingTextView title = null;
	private ImageView closeButton = null;
	private Button rewards = null;
	private Button history = null;
	
	/**
	 * Per-screen sizes for the close icon, the button width and the title's side margins, four
	 * values each; init resolves them for the device before the layout code reads their size
	 * field.
	 */
	private ScreenDependendSize closeSize = new ScreenDependendSize(30,30,30,30);
	private ScreenDependendSize buttonWidth = new ScreenDependendSize(80,80,80,80);
	private ScreenDependendSize titleHorizontalMargins = new ScreenDependendSize(3,5,10,10);
	
	/**
	 * Text color for buttons in their normal state, read once in init and reused whenever a button
	 * is reset by the selection methods.
	 */
	private int inactiveColor = 0;
	
	public OfferwallTopBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public OfferwallTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OfferwallTopBar(Context context) {
		super(context);
	}
	
	/**
	 * The order matters: init resolves sizes and colors, createViews assigns the ids that the
	 * layout rules refer to, and only then are the layouts and the theme properties applied.
	 */
	public OfferwallTopBar(Context context, DeviceScreenSize deviceScreenSize) {
		super(context);
		init(context, deviceScreenSize);
		createViews(context);
		setViewsLayouts();
		setViewsProperties(context);
	}

	private void init(Context context, DeviceScreenSize deviceScreenSize)
	{
		inactiveColor = ThemeManager.getColor(ThemeElementTypes.OFFERWALL_TOPBAR_BUTTON_NORMAL_TEXT_COLOR);
		
		// Passes all three sizes together, so each one's size field matches the given screen
		// before setViewsLayouts uses it.
		ScreenDependendSize.setScreensizes(deviceScreenSize, closeSize, buttonWidth, titleHorizontalMargins);
	}
	
	private void createViews(Context context) {
		title = new ScrollingTextView(context);
		closeButton = new ImageView(context);
		rewards = new Button(context);
		history = new Button(context);
		
		title.setId(ID_TITLE);
		closeButton.setId(ID_CLOSE);
		rewards.setId(ID_REWARDS);
		history.setId(ID_HISTORY);
		
		// The order in which the views are added does not decide their position; the
		// RelativeLayout rules set in setViewsLayouts do.
		this.addView(closeButton);
		this.addView(title);
		this.addView(rewards);
		this.addView(history);
	}
	
	private void setViewsLayouts() {
		LayoutParams closeLayout = new LayoutParams(closeSize.size, closeSize.size);
		closeLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		closeLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		closeLayout.setMargins(3, 0, 0, 0);
		closeButton.setLayoutParams(closeLayout);
		
		// FILL_PARENT width is bounded by the RIGHT_OF close and LEFT_OF rewards rules, so the
		// title takes only the space left between those views.
		LayoutParams titleLayout = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		titleLayout.addRule(RelativeLayout.RIGHT_OF, ID_CLOSE);
		titleLayout.addRule(RelativeLayout.LEFT_OF, ID_REWARDS);
		titleLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		titleLayout.setMargins(titleHorizontalMargins.size, 0, titleHorizontalMargins.size, 0);
		title.setLayoutParams(titleLayout);
		
		// These 4-unit margins go through DensityManager, while the 3-unit left margins below are
		// passed as raw pixels.
		int buttonsVerticalMargin = DensityManager.getDIP(getContext(), 4.0f);
		int buttonsHorizontalMargin = DensityManager.getDIP(getContext(), 4.0f);
		
		LayoutParams historyLayout = new LayoutParams(buttonWidth.size, LayoutParams.FILL_PARENT);
		historyLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		historyLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		historyLayout.setMargins(3, buttonsVerticalMargin, buttonsHorizontalMargin, buttonsVerticalMargin);
		history.setLayoutParams(historyLayout);
		
		// Rewards is chained LEFT_OF history, and history is pinned to the parent's right, so the
		// row reads close, title, rewards, history from left to right.
		LayoutParams rewardsLayout = new LayoutParams(buttonWidth.size, LayoutParams.FILL_PARENT);
		rewardsLayout.addRule(RelativeLayout.LEFT_OF, ID_HISTORY);
		rewardsLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		rewardsLayout.setMargins(3, buttonsVerticalMargin, buttonsHorizontalMargin, buttonsVerticalMargin);
		rewards.setLayoutParams(rewardsLayout);
	}
	
	private void setViewsProperties(Context context) {
		Drawable closeDrawable = ThemeManager.getDrawable(ThemeElementTypes.OFFERWALL_TOPBAR_CLOSE_BACKGROUND);
		// When the theme has no close drawable, the same theme key is used as a plain background
		// color instead.
		if (closeDrawable != null)
			closeButton.setImageDrawable(closeDrawable);
		else
			closeButton.setBackgroundColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_TOPBAR_CLOSE_BACKGROUND));
		closeButton.setPadding(3, 0, 3, 0);
		
		// setup the rewards button.
		ThemeManager.setViewBackground(rewards, ThemeElementTypes.OFFERWALL_TOPBAR_BUTTON_NORMAL_BACKGROUND);
		rewards.setPadding(2, 2, 4, 2);
		rewards.setText(StringsManager.getString(StringResources.OFFERWALL_TOPBAR_REWARDS));
		rewards.setTypeface(Typeface.DEFAULT);
		rewards.setTextSize(13.0f);
		rewards.setTextColor(inactiveColor);
		
		// setup the history button.
		ThemeManager.setViewBackground(history, ThemeElementTypes.OFFERWALL_TOPBAR_BUTTON_NORMAL_BACKGROUND);
		history.setPadding(2, 2, 4, 2);
		history.setText(StringsManager.getString(StringResources.OFFERWALL_TOPBAR_HISTORY));
		history.setTypeface(Typeface.DEFAULT);
		history.setTextSize(13.0f);
		history.setTextColor(inactiveColor);
		
		title.setText(MonetizationSharedDataManager.getApplicationName());
		title.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_TOPBAR_TITLE_TEXT_COLOR));
		
		ThemeManager.setViewBackground(this, ThemeElementTypes.OFFERWALL_TOPBAR_BACKGROUND);
	}
	
	
	public void release()
	{
		try
		{
			if (closeButton != null)
				closeButton.setImageBitmap(null);
			
			if (rewards != null)
				rewards.setBackgroundDrawable(null);
	
			if (history != null)
				history.setBackgroundDrawable(null);
			
			// Clears the bar's own themed background as well as the children's images and
			// backgrounds before the children are detached.
			setBackgroundDrawable(null);
			
			// The fields keep their references after this, so later calls to the setters reach
			// detached views instead of failing on null.
			removeAllViews();
		}
		catch(Exception exc)
		{
			Log.d("OfferwallTopBar: Unexpected exception caught while releasing.");
			exc.printStackTrace();
		}
	}
	
	/** Sets the title for the offerwall top bar */
	public void setTitle(String title) {
		if (this.title != null)
			this.title.setText(title);
	}
		
	/**
	 * Hides both buttons with GONE, so the title's LEFT_OF anchor no longer takes up room.
	 */
	public void hideButton() { 
		if (rewards != null)
			rewards.setVisibility(GONE);
		if (history != null)
			history.setVisibility(GONE);
	}
	
	public void viewButton() { 
		if (rewards != null)
		{
			// history is shown again, so put rewards back to the left of it
			((RelativeLayout.LayoutParams)rewards.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			rewards.setVisibility(VISIBLE);
		}
		if (history != null)
			history.setVisibility(VISIBLE);
	}
	
	public void setHistoryListener(OnClickListener onHistoryClickedListener) {
		
		if (history != null)
			history.setOnClickListener(onHistoryClickedListener);
	}
	
	public void setRewardsListener(OnClickListener onRewardsClickedListener) {
		if (rewards != null)
			rewards.setOnClickListener(onRewardsClickedListener);
	}
	
	public void setCloseListener(OnClickListener onCloseClickedListener) {
		if (closeButton != null)
			closeButton.setOnClickListener(onCloseClickedListener);
	}
	
	/**
	 * Hides the rewards button and makes it unclickable while the rewards view is active, and
	 * resets history to its normal background and color so it can be tapped.
	 */
	public void setRewardsSelected()
	{
		if (rewards != null)
		{
			rewards.setClickable(false);
			rewards.setVisibility(GONE);
		}

		if (history != null)
		{
			ThemeManager.setViewBackground(history, ThemeElementTypes.OFFERWALL_TOPBAR_BUTTON_NORMAL_BACKGROUND);
			history.setTextColor(inactiveColor);
			history.setClickable(true);
			history.setVisibility(VISIBLE);
		}
	}
	
	/**
	 * The mirror of setRewardsSelected: rewards is shown, reset to its normal look and made
	 * clickable, while history is made unclickable and hidden.
	 */
	public void setHistorySelected()
	{
		if (rewards != null)
		{
			// history is hidden, so move the rewards button to the right edge
			((RelativeLayout.LayoutParams)rewards.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rewards.setVisibility(VISIBLE);
			ThemeManager.setViewBackground(rewards, ThemeElementTypes.OFFERWALL_TOPBAR_BUTTON_NORMAL_BACKGROUND);
			rewards.setTextColor(inactiveColor);
			rewards.setClickable(true);
		}
		
		if (history != null)
		{
			history.setClickable(false);
			history.setVisibility(GONE);
		}
	}
	
}
