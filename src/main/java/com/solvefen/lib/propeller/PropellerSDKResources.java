/*
 * Builds and manages the views of a screen where a PropellerSDKWebView sits under a loading
 * overlay. createContentView must run first. It creates the web view and then the overlay: a
 * centered splash bitmap read from a cached file path, with the app icon as the fallback, plus a
 * bottom-right row holding a spinner image and a percentage text. It stacks both in a content
 * RelativeLayout and wraps that in a black root. Later calls act on the fields that call fills in:
 * the rotate methods turn the spinner, show and hide toggle the overlay, updateResourceViews
 * resizes the content layout, and the web view methods free the web view or drop it.
 */
package com.solvefen.lib.propeller;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Keeps references to the views it builds so that later calls act on the same tree; calling
 * createContentView again replaces every one of them.
 */
class PropellerSDKResources {

    /**
     * Base64 image data, decoded by PropellerSDKUtil.getBitmapFromBase64String in
     * createLoadingScreenLayout into the spinner bitmap that rotateLoadingImageView turns.
     */
    private static final String LOADING_IMAGE_ANIMATION = "iVBORw0KGgoAAAANSUhEUgAAADwAAABBCAYAAACNQMdtAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyhpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNi1jMDE0IDc5LjE1Njc5NywgMjAxNC8wOC8yMC0wOTo1MzowMiAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENDIDIwMTQgKE1hY2ludG9zaCkiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6ODRFMDJEODM1Q0QyMTFFNDg0MkZFMTBEODJFQjk0MkEiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6ODRFMDJEODQ1Q0QyMTFFNDg0MkZFMTBEODJFQjk0MkEiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo4NEUwMkQ4MTVDRDIxMUU0ODQyRkUxMEQ4MkVCOTQyQSIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo4NEUwMkQ4MjVDRDIxMUU0ODQyRkUxMEQ4MkVCOTQyQSIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PpjyuK4AAAlSSURBVHja3JtLjBxXFYarq6rn4elp24lnxmTsGCdAHPMKCkiAeAgSQEkUQCCQEAhYJUoE7FjBhg2bILLKCiEhNmTDQ7DgsUABK5AHCgZLTuw8sBMnJhl7PDPunu7p6qrKvfJ35KOrutXdM9UjZ650NN3T1VX3v+ec//z3VHUtz/Ngm0bN2F5jTd63jF0ItnnUthGwgG4YWzA2b2za2GvGzhtb2YmA3XHY2LsAftbYq8be2MmA7YiNHQF4F9CneL0jAcu40dgtxiaNXTb27Di8fS0BDsjt95HrdryIVTbC4Noarxs7Ycx6YYMwP7KTAdvxf2MvQWRrxm6qEvS1CFhC+aKxKUC/HduxgO04bSwivNeN3Wrs+p0MeJWctl7uk9PvMVZXImZHAZZ8jgHXJa/foer3oZ0GeA2gIaDbxhaNzRhL0OZ3XCuA30Y4bmV00NgTvE/J6xt5f9zYDcY+N4qsq2IsEl423PZDME8a+0UF524hSCRvO2w8XsDLx4x9nXw/Pk7ANjo+Zex21NEe/mel4Tljv6pIDyfO+5SQ3ov0PGPsJF62RPe/qgFbQF8w9lGUkGXQZbZ4PSbyYy5exdigNOlh3+9TWvssdfrjeHq9KsD2hN8wdjPC4GWHUK4z9g92O1WNHl6tKeD2/S51zBILPGvsw8b+ulXAlnweNHYnq3caoEJ6bSZjJ/LbismvX+DhPpFWJ+RXiIQezjjBImyKpS1hPGzsHvaqSzCl9mwPFfQEx4xb72cAbqg876nj37/ZsmQp/yHKwHNcSIDW8HaiysaTYyhvdc88Q6W6+mpudi99kPQaCbD17E+M7YYJY+d7XcIoAvC5qveuiiQjJ6zldaTe5wr8LkJ7JMA/AOw5B2wEUK2A7OevsLpVjwlf80LNP+Z1rmr1vlEAf4c96NkCsAnAQnXRDNYex5gqIK1ApZWE/QTzkFK212FyL+DbjH1elRz3AmvObqVGGI2jzRohaHoDjmuwMKlDarODAFtvPkBNS5wtWAzYDifLVW3sBePpMu5h0n0PU4vn59Wc5LMJvl8K+Iu0VC4UeDcFcOwsRO4wddVNvXyAKJHjiqKgWQbYhsRdyLVagedb5IbOqZCF6BWFTwW5u98TOTK/ZfbIh9ADRbXaC/hjxg5ASDXn5H28W1dsKN7t4+HZzXYhPOMg10s9ZNvhs1s5LhtGSWrAd+LFoi+ts9J1pw7KSlrAc+yBqxhNNgPrnkWsE4kztH3WPMflPsD25Idh2lrBlzqeE+iCb8PnaAVga4DIPN6VcQkJuauExRMf4HcjMpKCsiAiw7fREEZsMYG5LermD1FmOh6v1SDVwzQcVkqkZ6fMw0nBBURC9gGfAlAXfSlPGXb3FhTVBxEMrRI+EBV1VM0n8ITz5SLA0yT+qsd7PXXxDPChE97S6ViBbEYFfQP72N0FpBmoBZV2z83MK/EsTMjnq0WENE+B3ii4SFpw0gRwNWdhpjmf3T5+gNePl0hOEQaLpEFCaSkC0GWBD7NzW1YLH5QAbhcBnoH1uh7AmZpEyMQEdKo6EBPUzjY5dpTJnWRjkXA90b0NCCdTDQRX0PT4vMm55ljQzoDmxSQtp3Wnrvdiz/YrcPKyVpBHsdpAyPEzXCTHC5No80N4ep1IkoXUulwYXyRjTG2/njCe5pztAWBzwC05Zcye4+UYsJGHDVO1sQ4cddVm5UMlQBr8v81FNvBsk8/WsRZ/NenIzmsCoDN8J+aYFRYoGqIT26GNK0PEydlYedEHOPewt+RcqEBn5GVXLVSu0mUKEPN8vwhwXVWERG3q15zq4PPuLD23FafU/V5WI1FdQZ+oKCMG+W5dNdd2E8ITBc23vgMwKsjbQDUWNmDbfIiWVMz5/63+92XmsaSLc3+TOjhU4bahwm83nuwN8IaoqdTxtvBDm3MPAzajhp9S3rXc8Uljj+kJL3mIYJgF0DuSC3hCRMoCLJyMICmFUzpIx8tOK6ds8RoAlUaiXfT7gitPEzyrAdtJPs8Bm2njhgCTlu0ylgC6oZg+dCxSLd8suHrzbI3vR0MsfE462TkcUzu3b8EnjxVtnyzgOxyCytVk8pILi5aOVHlpw8JTlJMUZo6cTmOmOCRVfBCNmFa2Jft32lK2jH2TvfRpmvKFgNsFe92oQEYWAa4r8RKr88rdgFhJz0R1TTKnXzYKUMnrBTz7H2PvNPYlzm+v+083pWRiJ7ljMK8SPlfCIhsQWjW8ueFJiUw12tZY3IRF2gxZ5qp8/Zl++GeNfUTtsiyep4KSCR0j5jPHw/EAD4u0nC7pUARqE3IdC9tU2rxfsutxgaZqU3OGyLnf2CcgOimNfyj0jHoSz4J9hC90VQQsQ2zxEDWwNeSxkarjHSKjX8LoEm3C4lPqf4tKwUXkrr2h93QwoOdjQ/lvxr5CTkfqmGgAcYmXZwCQDMhHIaiI6iD1WKRo7lwvVJsOzfL6BkCNbebjPrCuh6V2PcLJ1qD6M3htAQ+GQ+jYSyMSUOCQVu7RAz4ZnAP2v8YeHUTpelhgPwNcSJjNQmrSey7LZ7mRNb0J9ZYr6anLVF9Z5gn1A8OA9QkLG9Z/Yf/Zheqtivo1qxgMQWCzeDsNxjek6TDHnB8d5ku+8PxpcOVG2kFC1D688gz5cWAAkBSwTed2SFVD8nsO8vqNsT+OolJ87c0foWUnVZP+53QSFkpAS+N+GtBpxV6dgYlfIv2eGXW34xv2xxffh71teH+N/z9MqC8M4elmcPWpua16tEFKWSb/nbFfBlceTRyNGYd4It6KhB8a+0xw5WbbKVb4u2zHzpcwsii1VRi+PuL8YtVVkd9CPFXUb64SsITpQ6ikB/GwFSrfw/vnSuq01MwVQE+oGqrLjjw6Eat7ReuE7gto5a3f1hjxNw9fBdwTatPwbXrKS0wwLKmxLSJij5KWqVJ3q5xjheu8EVT8ZMFmfuQxSU7qmvhpY/dCVK97NhvS1XyR/lKXlEh53QrG84zIlgGX3T2wz3Ldjka+WKCUanj2OUCfD7Z5jONnPLfRTLgluPocZs/Zme0jV21q/CkY86/Rxg1Yhm2N2ruJR4Kr94xaSg/HsP1FCOnpYDzPeW0bYBlWrb0X4IuoI3n8aQPPN3l9gtJznA3IWxKwC34/pWwWoHshu0le27+vUIr+xcal+1YFXDQaANePHUWq8XepSnn6pgADAAYw98JcdZFWAAAAAElFTkSuQmCC";

    /**
     * An alpha of 160 out of 255 draws the percentage text as partly transparent white.
     */
    private static final int LOADING_SCREEN_LOADING_TEXT_COLOR = Color.argb(160, 255, 255, 255);
    /**
     * Sizes in dips, turned into pixels with the display metrics when the overlay is built; on a
     * screen of density 2.0, 15 dips become 30 pixels.
     */
    private static final float LOADING_SCREEN_LOADING_TEXT_SIZE = 15.0f;
    private static final float LOADING_SCREEN_LOADING_IMAGE_VIEW_WIDTH = 15.0f;
    private static final float LOADING_SCREEN_LOADING_IMAGE_VIEW_HEIGHT = 15.0f;
    private static final float LOADING_SCREEN_LOADING_ELEMENT_MARGIN_SIZE = 5.0f;
    /**
     * Share of each display axis the splash image may fill; a 1080 x 1920 display gives a 972 x
     * 1728 canvas.
     */
    private static final float LOADING_SCREEN_IMAGE_CANVAS_RATIO = 0.90f;

    /**
     * Null before createContentView and again after cleanUpWebView, which is why the web view
     * methods check for null.
     */
    private PropellerSDKWebView mWebView;
    /**
     * Holds the web view and the overlay; updateResourceViews changes its size in place.
     */
    private ViewGroup mContentLayout;
    private ViewGroup mLoadingScreenLayout;
    private ImageView mLoadingScreenImageView;
    private ImageView mLoadingScreenLoadingImageView;
    private TextView mLoadingScreenLoadingTextView;

    /**
     * Spinner view size in pixels, kept as the rotation pivot; both stay 0 until
     * createLoadingScreenLayout has run.
     */
    private float mLoadingImageWidth;
    private float mLoadingImageHeight;

    /**
     * Creates the web view before the overlay, stacks them in the content layout, and returns the
     * black root that the caller shows; every other method except the getters depends on this
     * call.
     */
    public View createContentView(Context context, PropellerSDKOrientation orientation) {

        // create the web view
        mWebView = createWebView(context);

        // create the loading screen layout
        mLoadingScreenLayout = createLoadingScreenLayout(context, orientation);

        // create the content layout
        RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The centering rule matters once updateResourceViews gives the layout a fixed size,
        // because the root then shows black around a smaller layout.
        clp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mContentLayout = new RelativeLayout(context);
        mContentLayout.setLayoutParams(clp);

        // add the web view and the loading screen layout to the content layout
        mContentLayout.addView(mWebView);
        // Added second, so it draws above the web view and covers it until hideLoadingScreen sets
        // it to GONE.
        mContentLayout.addView(mLoadingScreenLayout);

        // setup the final layout of the content view
        RelativeLayout contentView = new RelativeLayout(context);
        // Black fills any part of the root that the resized content layout leaves uncovered.
        contentView.setBackgroundColor(Color.BLACK);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        contentView.addView(mContentLayout);
        return contentView;
    }

    private PropellerSDKWebView createWebView(Context context) {
        PropellerSDKWebView webView = new PropellerSDKWebView(context);
        webView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webView.enableMultiTouch(false);
        // Reads the same dynamic color as the overlay, so the area stays that color when the
        // overlay goes away; Color.parseColor throws IllegalArgumentException for a string it
        // can't parse, which stops the whole build.
        String colorString = (String) PropellerSDKDynamicData.COLOR_LOADING_SCREEN.value(context);
        int color = Color.parseColor(colorString);
        webView.setBackgroundColor(color);
        return webView;
    }

    /**
     * Builds a full-size colored layer with the splash image centered and a spinner and percentage
     * row in the bottom-right corner, and stores the spinner size that the rotation code needs.
     */
    private ViewGroup createLoadingScreenLayout(Context context, PropellerSDKOrientation orientation) {
        RelativeLayout rl = new RelativeLayout(context);
        rl.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        String colorString = (String) PropellerSDKDynamicData.COLOR_LOADING_SCREEN.value(context);
        int color = Color.parseColor(colorString);
        rl.setBackgroundColor(color);

        // create the loading screen image from the cached image data
        Bitmap loadingScreenImage = getLoadingScreenImage(context, orientation);

        // use the app icon if there is no loading screen image available
        if(loadingScreenImage == null) {
            // This decode returns null for a vector or adaptive icon; the view then wraps the
            // icon drawable instead.
            loadingScreenImage = BitmapFactory.decodeResource(context.getResources(), PropellerSDKUtil.getApplicationIconResId(context));
        }

        // A decoded bitmap sets the view to that exact pixel size; only when both decodes returned
        // null does the view wrap the icon resource instead.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                loadingScreenImage != null ? loadingScreenImage.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT,
                loadingScreenImage != null ? loadingScreenImage.getHeight() : ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mLoadingScreenImageView = new ImageView(context);
        mLoadingScreenImageView.setLayoutParams(lp);
        if(loadingScreenImage != null) {
            mLoadingScreenImageView.setImageBitmap(loadingScreenImage);
        }
        else {
            mLoadingScreenImageView.setImageResource(PropellerSDKUtil.getApplicationIconResId(context));
        }
        // CENTER draws the image at its own pixel size without scaling, so the view size set above
        // decides what is shown.
        mLoadingScreenImageView.setScaleType(ImageView.ScaleType.CENTER);
        rl.addView(mLoadingScreenImageView);

        // get the size in pixels of a loading element (image or text) margin
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Rounded once and used for the gap between spinner and text as well as for the row's
        // right and bottom margins, so the three spacings match.
        int loadingElementMargin = Math.round(PropellerSDKUtil.dipsToPx(metrics, LOADING_SCREEN_LOADING_ELEMENT_MARGIN_SIZE));

        // create the loading text view
        float textSize = PropellerSDKUtil.dipsToPx(metrics, LOADING_SCREEN_LOADING_TEXT_SIZE);
        // Converted to pixels and then to sp, because setTextSize reads its plain float argument
        // as sp.
        float spTextSize = PropellerSDKUtil.pxToSp(metrics, textSize);
        mLoadingScreenLoadingTextView = new TextView(context);
        // Starts at 0%; callers change it through getLoadingTextView.
        mLoadingScreenLoadingTextView.setText("0%");
        mLoadingScreenLoadingTextView.setTextSize(spTextSize);
        mLoadingScreenLoadingTextView.setTypeface(null, Typeface.BOLD);
        mLoadingScreenLoadingTextView.setTextColor(LOADING_SCREEN_LOADING_TEXT_COLOR);

        // get the loading image view size in pixels
        mLoadingImageWidth = PropellerSDKUtil.dipsToPx(metrics, LOADING_SCREEN_LOADING_IMAGE_VIEW_WIDTH);
        // Stored unrounded so that the pivot in the rotate methods is the exact center; the layout
        // parameters below take rounded values.
        mLoadingImageHeight = PropellerSDKUtil.dipsToPx(metrics, LOADING_SCREEN_LOADING_IMAGE_VIEW_HEIGHT);

        // create the loading image view layout parameters
        LinearLayout.LayoutParams lyp = new LinearLayout.LayoutParams(
                Math.round(mLoadingImageWidth),
                Math.round(mLoadingImageHeight),
                0.0f);
        // A weight of 0 keeps the spinner at its fixed size; the right margin separates it from
        // the text.
        lyp.rightMargin = loadingElementMargin;

        // get the "loading..." image
        Bitmap loadingImage = PropellerSDKUtil.getBitmapFromBase64String(LOADING_IMAGE_ANIMATION);

        // create the loading image view
        mLoadingScreenLoadingImageView = new ImageView(context);
        mLoadingScreenLoadingImageView.setImageBitmap(loadingImage);
        // CENTER_INSIDE shrinks the decoded bitmap into the small view; on pre-API-11 devices the
        // first rotateImageView call switches this to MATRIX.
        mLoadingScreenLoadingImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mLoadingScreenLoadingImageView.setLayoutParams(lyp);

        // create the loading screen loading layout parameters
        lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Anchors the spinner row to the bottom-right corner, inset by the shared margin.
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.rightMargin = loadingElementMargin;
        lp.bottomMargin = loadingElementMargin;

        // create the loading screen loading layout
        LinearLayout ll = new LinearLayout(context);
        // Vertical centering lines the text up with the middle of the spinner.
        ll.setGravity(Gravity.CENTER_VERTICAL);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.addView(mLoadingScreenLoadingImageView);
        ll.addView(mLoadingScreenLoadingTextView);
        ll.setLayoutParams(lp);
        rl.addView(ll);
        return rl;
    }

    public TextView getLoadingTextView() {
        return mLoadingScreenLoadingTextView;
    }

    public ImageView getLoadingImageView() {
        return mLoadingScreenLoadingImageView;
    }

    /**
     * Sets an absolute angle, not an increment, so callers pass the full angle for each frame.
     */
    public void rotateLoadingImageView(float degrees) {

        // rotate the image view based on the device's API level since view rotation
        // is not available until API level 11
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            rotateImageView(degrees);
        }
        else {
            rotateImageView11(degrees);
        }
    }

    /**
     * Rotates the image content inside the view, because View.setRotation is missing below API 11;
     * each call builds a fresh matrix, so earlier angles don't add up.
     */
    private void rotateImageView(float degrees) {
        Matrix matrix = new Matrix();
        mLoadingScreenLoadingImageView.setScaleType(ImageView.ScaleType.MATRIX);
        // The pivot is the view center in pixels; with the 30-pixel view above, it sits at 15,15.
        matrix.postRotate(degrees, mLoadingImageWidth / 2, mLoadingImageHeight / 2);
        mLoadingScreenLoadingImageView.setImageMatrix(matrix);
    }

    @TargetApi(11)
    private void rotateImageView11(float degrees) {
        // Rotates the whole view about its own center; the API 11 view rotation properties need no
        // matrix.
        mLoadingScreenLoadingImageView.setPivotX(mLoadingImageWidth / 2);
        mLoadingScreenLoadingImageView.setPivotY(mLoadingImageHeight / 2);
        mLoadingScreenLoadingImageView.setRotation(degrees);
    }

    /**
     * Derives the canvas from the display size, so the splash image is sized for the full screen
     * and not for the content layout.
     */
    private Bitmap getLoadingScreenImage(Context context, PropellerSDKOrientation orientation) {

        // get the width and height of the display
        Point displaySize = PropellerSDKUtil.getDisplaySize(context);
        // The display size from PropellerSDKUtil sets the canvas that the scaling below fits the
        // image into.
        int displayWidth = displaySize.x;
        int displayHeight = displaySize.y;

        // use 90% of the display (on both axes) as the canvas of the loading screen image
        int canvasWidth = Math.round(displayWidth * LOADING_SCREEN_IMAGE_CANVAS_RATIO);
        int canvasHeight = Math.round(displayHeight * LOADING_SCREEN_IMAGE_CANVAS_RATIO);
        // Continues with the overload that picks the cached file for the orientation.
        return getLoadingScreenImage(context, orientation, canvasWidth, canvasHeight);
    }

    /**
     * Turns the orientation into a cached file path; a null category or a missing path passes null
     * on, so the caller falls back to the app icon.
     */
    private Bitmap getLoadingScreenImage(Context context, PropellerSDKOrientation orientation, int canvasWidth, int canvasHeight) {
        String imageFilepath = null;

        // get the orientation's category
        PropellerSDKOrientation orientationCategory = orientation.category(context);
        // A null category skips the lookup, leaves the path null, and ends with a null bitmap.
        if(orientationCategory != null) {

            // get the correct dynamic data based on the category of the orientation
            PropellerSDKDynamicData loadingScreenImageDynamicData;
            switch(orientationCategory) {
                case LANDSCAPE:
                    loadingScreenImageDynamicData = PropellerSDKDynamicData.LANDSCAPE_LOADING_SCREEN;
                    break;
                case PORTRAIT:
                    loadingScreenImageDynamicData = PropellerSDKDynamicData.PORTRAIT_LOADING_SCREEN;
                    break;
                // Any category other than landscape or portrait has no splash image.
                default:
                    return null;
            }

            // get the bundle of the cached data
            Bundle cachedImageData = PropellerSDKStorage.loadCachedImageData(context);
            // No cached data yet means no splash image; the caller then shows the app icon.
            if(cachedImageData == null) return null;

            // get the file path to the loading screen image for the correct orientation
            imageFilepath = cachedImageData.getString(loadingScreenImageDynamicData.key());
        }

        // The final overload returns null at once when no path was found.
        return getLoadingScreenImage(context, imageFilepath, canvasWidth, canvasHeight);
    }

    /**
     * Decodes the file and scales it to the largest size that fits the canvas with the aspect
     * ratio kept; small images are scaled up, not only down.
     */
    private Bitmap getLoadingScreenImage(Context context, String imageFilepath, int canvasWidth, int canvasHeight) {
        if(imageFilepath == null) return null;

        // set to true to have the BitmapFactory decode only the image's dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
        // sample size can be chosen before a full decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFilepath, options);

        // get the ratio and ratio adjusted dimensions of the image against the canvas
        float widthRatio = (float)options.outWidth / canvasWidth;
        float heightRatio = (float)options.outHeight / canvasHeight;
        // The larger ratio decides the fit; a 2000 x 1000 image on a 900 x 1800 canvas gives
        // ratios 2.22 and 0.56, so 2.22 is used.
        float imageCanvasRatio = Math.max(widthRatio, heightRatio);
        // The sample size is never below 1; a 300 x 200 image on that canvas gives a ratio of
        // 0.33, which rounds to 0 and is raised to 1.
        int roundedImageCanvasRatio = Math.max(Math.round(imageCanvasRatio), 1);
        // Target size is the image size divided by the ratio: 2000 x 1000 becomes 900 x 450, and
        // 300 x 200 becomes 900 x 600.
        int adjustedOutWidth = Math.round(options.outWidth / imageCanvasRatio);
        int adjustedOutHeight = Math.round(options.outHeight / imageCanvasRatio);

        // get the image as a bitmap
        options = new BitmapFactory.Options();
        // Subsampling during decode cuts memory use before the exact scaling; a sample size of 2
        // decodes the 2000 x 1000 image at about 1000 x 500.
        options.inSampleSize = roundedImageCanvasRatio;
        Bitmap loadingImage = BitmapFactory.decodeFile(imageFilepath, options);
        // Null here means the file could not be decoded; the caller falls back to the app icon.
        if(loadingImage == null) return null;

        // return the image if it is already the correct size
        if(loadingImage.getWidth() == adjustedOutWidth && adjustedOutHeight == loadingImage.getHeight()) {
            return loadingImage;
        }

        // resize the image
        Bitmap resizedBitmap = null;
        try {
            // Filtering is on so that the scaled splash image is smoothed rather than blocky.
            resizedBitmap = Bitmap.createScaledBitmap(loadingImage, adjustedOutWidth, adjustedOutHeight, true);
        }
        catch(Exception ex) {
            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, ex, "Problem creating loading screen image bitmap");
        }
        // The subsampled source is recycled in both outcomes; if scaling threw, null is returned
        // and the app icon is used instead.
        loadingImage.recycle();
        return resizedBitmap;
    }

    /**
     * Returns null before createContentView and after cleanUpWebView.
     */
    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Leaves the field set, so the web view can still be reached or cleaned up later.
     */
    public void freeWebView() {
        if(mWebView != null) {
            mWebView.free();
        }
    }

    /**
     * Clearing the field makes getWebView return null and turns freeWebView and any further
     * cleanUpWebView calls into no-ops; System.gc only asks the runtime for a collection.
     */
    public void cleanUpWebView() {
        if(mWebView != null) {
            mWebView.cleanUp();
            mWebView = null;
            System.gc();
        }
    }

    /**
     * Resizes the content layout by changing its existing layout parameters; a 800 x 480 view with
     * scale factor 1.5 becomes 1200 x 720. Always returns true.
     */
    public boolean updateResourceViews(Context activity, int viewWidth, int viewHeight, float scaleFactor) {

        // update the size of the content layout
        ViewGroup.LayoutParams clp = mContentLayout.getLayoutParams();
        clp.width = Math.round(viewWidth * scaleFactor);
        clp.height = Math.round(viewHeight * scaleFactor);
        return true;
    }

    /**
     * Needs createContentView to have run, since it reads the overlay field; the visibility is set
     * only when it changes.
     */
    public void showLoadingScreen() {
        if(mLoadingScreenLayout.getVisibility() != View.VISIBLE) {
            mLoadingScreenLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * GONE removes the overlay from layout as well as from drawing, so the web view below becomes
     * visible.
     */
    public void hideLoadingScreen() {
        if(mLoadingScreenLayout.getVisibility() != View.GONE) {
            mLoadingScreenLayout.setVisibility(View.GONE);
        }
    }
}
