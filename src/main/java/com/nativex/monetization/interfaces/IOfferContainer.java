/*
 * Operations for a view that shows offers: adding an offer by list position, a load-more control,
 * a progress indicator, grid or list layout, and release.
 */
package com.nativex.monetization.interfaces;

import android.view.View;

/**
 * IOfferContainer interface used by GridOfferContainer and ListOfferContainer.
 *
 */
public interface IOfferContainer {
	void addLoadMore(View.OnClickListener listener);
	void removeLoadMore();
	void clearOffers();
	void addOffer(int offerListPosition, boolean animate);
	void loadOffersFromOfferManager(View.OnClickListener onClickListener);
	void showProgress();
	void hideProgress();
	void reset();
	boolean isGridView();
	void showInGrid(boolean showInGrid);
	void scrollToOffer(int offerListPosition);
	/**
	 * Returns how many offers fit in the given width and height.
	 */
	int getOffersPerScreen(int dimensionWidth, int dimensionHeight);
	void release();
}
