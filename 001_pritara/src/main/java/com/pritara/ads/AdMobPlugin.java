/*
 * Overlays Google Mobile Ads banners, medium-rectangle ("MR") ads and interstitials on an
 * Activity, each with a locale-specific placeholder image from assets and a plugin-drawn close
 * button. showBanner and showFullAd store the request in shared fields and post initLayout and
 * setAdView to the UI thread; initLayout builds the overlay container once, and setAdView rebuilds
 * the AdView, placeholder and close button for the current size and position. mAdListener swaps
 * between placeholder and live ad as loads finish. Three Timers run on their own threads and hand
 * UI work back through runOnUiThread. Once closeAd sets isOpen, show requests and load callbacks
 * only hide the views.
 */
package com.pritara.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class AdMobPlugin {

    protected static final String TEST_DEVICE_ID = "304A4D4EB8B4AE5C";

    /**
     * Replaced on each setAdView run and stays null until the first one; mAdListener is attached
     * to each instance.
     */
    private AdView adView;
    /**
     * Overlay container added over the Activity's content, a RelativeLayout when layoutType is 0
     * and an AbsoluteLayout otherwise; once non-null, initLayout no longer builds anything.
     */
    ViewGroup layout;
    private InterstitialAd interstitial;
    /**
     * Placeholder image drawn in the same rectangle as the ad: hidden when a real ad loads, shown
     * again when a load fails.
     */
    private ImageView fakeView;
    private ImageView closeButton = null;
    /**
     * Full-screen translucent layer shown behind MR ads; BgButton is a transparent clickable view
     * of the same size stacked above it, so taps on the dimmed area land on it instead of the
     * content underneath.
     */
    private View BgView = null;
    private ImageButton BgButton = null;
    /**
     * Cancelled by hideAd and by the MR close path; setAdView returns early while both this and
     * reshowAdtimer are set.
     */
    private Timer adtimer = null;
    /**
     * One-shot delay after which enableCloseAdTask enables the MR close button; cleared by hideAd,
     * setAdView and the task itself.
     */
    private Timer enablefullclosetimer = null;
    /**
     * One-shot 60-second delay started when a banner is closed, after which ReShowAdTask rebuilds
     * the banner.
     */
    private Timer reshowAdtimer = null;

    /**
     * "MR" selects the 300x250 medium rectangle and any other value a banner; showBanner compares
     * a request with it to skip repeats.
     */
    String adSize = "";
    /**
     * setAdView places banners for "tc" and "bc" in the relative layout and for "pc" and "bc" in
     * the absolute layout; showFullAd sets "cc", which the MR branches ignore.
     */
    String adPosition = "";
    String adPublisher = "";

    String unityClassName = "";

    /**
     * Asset subfolder prefix for localized images, set by the constructor; close-icon images
     * "ad_off*.png" are loaded from the asset root instead.
     */
    String localeFolder = "default/";
    /**
     * Set only by closeAd and never reset, so from then on each show request and each ad callback
     * only hides the views.
     */
    private boolean isOpen = false;
    int layoutType = 0;
    /**
     * pY is the bottom offset used by the absolute-layout "pc" placement; both are stored before
     * the isOpen check.
     */
    int pX = 0;
    int pY = 0;

    /**
     * Shared by every banner and MR AdView that setAdView creates.
     */
    AdListener mAdListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            // Once closeAd has run, a late load result hides the overlay instead of showing
            // anything.
            if (isOpen) {
                hideAd();
                return;
            }
            Log.d("AdMobPlugin", "onFailedToReceiveAd............");
            // A non-null closeButton means setAdView has finished, so the placeholder and close
            // button stay up as the fallback; for MR the dim layer is shown again too.
            if (closeButton != null) {
                fakeView.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);

                if (adSize.equals("MR")) {
                    BgView.setVisibility(View.VISIBLE);
                    BgButton.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onAdLoaded() {
            if (isOpen) {
                hideAd();
                return;
            }
            // The placeholder shares the ad's rectangle and is hidden so only the live ad remains.
            if (fakeView != null) {
                fakeView.setVisibility(View.INVISIBLE);
            }
            Log.d("AdMobPlugin", "Receive new Ad......");
        }

    };

    /**
     * Reacts only to the current closeButton and removes the whole overlay with GONE. MR closes
     * also cancel the timers and call closeFullAd, so they stay closed; banner closes schedule a
     * reshow.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            if (v == closeButton && closeButton != null) {
                adView.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                BgView.setVisibility(View.GONE);
                BgButton.setVisibility(View.GONE);
                fakeView.setVisibility(View.GONE);
                if (adSize.equals("MR")) {
                    if (adtimer != null) {
                        adtimer.cancel();
                        adtimer = null;
                    }
                    closeFullAd();
                    if (reshowAdtimer != null) {
                        reshowAdtimer.cancel();
                        reshowAdtimer = null;
                    }
                } else {
                    // banner comes back after a minute
                    reshowAdtimer = new Timer();
                    reshowAdtimer.schedule(new ReShowAdTask(), 60000);
                }
            }
        }

    };

    Activity mActivity;

    /**
     * Derives localeFolder from the default locale's "language_country" string. Chinese is tested
     * first: "zh_CN" gives "zh_CN/", any other zh locale such as "zh_HK" gives "zh_TW/", "en_US"
     * gives "en/", and "fr_FR" falls through to "default/".
     */
    public AdMobPlugin(Activity activity) {
        Log.i("Alert", "Constructor called with currentActivity = "
                + activity);
        mActivity = activity;

        String locale = getLocale();
        Log.i("Alert", "locale = "
                + locale);
        if (locale.contains("zh")) {
            if (locale.contains("zh_CN")) {
                localeFolder = locale + "/";
            } else {
                localeFolder = "zh_TW" + "/";
            }
        } else if (locale.contains("en")) {
            localeFolder = "en" + "/";
        } else if (locale.contains("es")) {
            localeFolder = "es" + "/";
        } else if (locale.contains("ja")) {
            localeFolder = "ja" + "/";
        } else {
            localeFolder = "default" + "/";
        }
    }

    /**
     * Records layoutType on every call, but the views are built only on the first; later calls
     * keep the container created then. Must run on the UI thread because it adds views to the
     * Activity.
     */
    public void initLayout(int layoutType) {
        this.layoutType = layoutType;
        if (layout != null) {
            return;
        }
        if (this.layoutType == 0) {
            layout = new RelativeLayout(mActivity);
            // addContentView adds the container over the existing content view without replacing
            // it.
            mActivity.addContentView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
            fakeView = new ImageView(mActivity);

            BgView = new View(mActivity);
            BgButton = new ImageButton(mActivity);

            // Alpha 178 of 255 is about 70% opaque black.
            BgView.setBackgroundColor(Color.argb(178, 0, 0, 0));

            RelativeLayout.LayoutParams plp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
            BgView.setLayoutParams(plp);
            BgButton.setLayoutParams(plp);

            // Removing the ImageButton's default background leaves it transparent, so only
            // BgView's dimming is visible.
            BgButton.setBackgroundResource(0);

            // Views added later draw on top, so the order is dim layer, touch catcher, then
            // placeholder; setAdView later adds the AdView and close button above all three.
            layout.addView(BgView);
            layout.addView(BgButton);

            layout.addView(fakeView);

            BgButton.setVisibility(View.GONE);
            BgView.setVisibility(View.GONE);
        } else {
            layout = new AbsoluteLayout(mActivity);
            mActivity.addContentView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
            fakeView = new ImageView(mActivity);

            BgView = new View(mActivity);
            BgButton = new ImageButton(mActivity);

            BgView.setBackgroundColor(Color.argb(178, 0, 0, 0));

            // The absolute layout needs explicit pixel sizes, so the dim layer and touch catcher
            // are sized to the full display at position 0,0.
            DisplayMetrics dm = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            float density = dm.density;
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;

            AbsoluteLayout.LayoutParams plp = new AbsoluteLayout.LayoutParams(screenWidth, screenHeight, 0, 0);
            BgView.setLayoutParams(plp);
            BgButton.setLayoutParams(plp);

            BgButton.setBackgroundResource(0);

            layout.addView(BgView);
            layout.addView(BgButton);

            layout.addView(fakeView);

            BgButton.setVisibility(View.GONE);
            BgView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the caller's thread and only touches shared fields and visibility checks before
     * posting the UI work. A repeated request for the current size is ignored while the
     * placeholder or the ad is on screen.
     */
    public void showBanner(final String adPublisher, String str, String unityClassName, final String size, final String position, int x, int y) {
        pX = x;
        pY = y;
        if (isOpen) {
            Log.d("AdMobPlugin", "showBanner but is always hide");
            hideAd();
            return;
        }
        this.adPublisher = adPublisher;
        this.unityClassName = unityClassName;

        Log.d("AdMobPlugin", "size = " + size);
        Log.d("AdMobPlugin", "adSize = " + this.adSize);

        // isShown is true only while the view and all its ancestors are visible, so after hideAd
        // or a close the same size is rebuilt.
        if (fakeView != null || adView != null) {
            if (size.equals(this.adSize)) {
                if (fakeView.isShown()) {
                    Log.d("AdMobPlugin", "fakeView is show:" + fakeView.isShown());
                    return;
                } else if (adView.isShown()) {
                    Log.d("AdMobPlugin", "adView is show:" + adView.isShown());
                    return;
                }
            }
        }

        // Stored before posting so the UI-thread runnable's setAdView reads this request's size
        // and position.
        this.adSize = size;
        this.adPosition = position;
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                initLayout(layoutType);
                setAdView();
            }
        });

    }

    /**
     * Posted to the UI thread. Cancels all three timers so no pending enable or reshow brings the
     * overlay back. Uses INVISIBLE rather than GONE, so the views keep their place until setAdView
     * removes or replaces them.
     */
    public void hideAd() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (adtimer != null) {
                    adtimer.cancel();
                    adtimer = null;
                }

                if (enablefullclosetimer != null) {
                    enablefullclosetimer.cancel();
                    enablefullclosetimer = null;
                }
                if (reshowAdtimer != null) {
                    reshowAdtimer.cancel();
                    reshowAdtimer = null;
                }

                if (adView != null) {
                    fakeView.setVisibility(View.INVISIBLE);
                    adView.setVisibility(View.INVISIBLE);
                    BgView.setVisibility(View.INVISIBLE);
                    BgButton.setVisibility(View.INVISIBLE);
                }
                if (closeButton != null) {
                    fakeView.setVisibility(View.INVISIBLE);
                    closeButton.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Permanently disables the plugin: isOpen is never cleared, so later show calls only hide.
     */
    public void closeAd() {
        isOpen = true;
        hideAd();
    }

    /**
     * Posts two runnables that the UI thread runs in order. The first builds an MR placeholder
     * overlay with a close button. The second loads an interstitial, and when it arrives it hides
     * that overlay and shows the interstitial.
     */
    public void showFullAd(final String adPublisher, String str, String unityClassName) {
        if (isOpen) {
            Log.d("AdMobPlugin", "showBanner but is always hide");
            hideAd();
            return;
        }
        this.adPublisher = adPublisher;
        this.unityClassName = unityClassName;
        this.adSize = "MR";
        this.adPosition = "cc";
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                initLayout(layoutType);
                setAdView();
            }
        });
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                initLayout(layoutType);
                // Create the interstitial on first use.
                if (interstitial == null) {
                    interstitial = new InterstitialAd(mActivity);
                }
                Log.d("AdMobPlugin", "android ..showFullAd" + AdMobPlugin.this.unityClassName);
                // The first runnable's setAdView has normally just scheduled a 5-second enable; it
                // is replaced here, so the close button is enabled about 8 seconds after this
                // point instead.
                if (enablefullclosetimer != null) {
                    enablefullclosetimer.cancel();
                    enablefullclosetimer = new Timer();
                    enablefullclosetimer.schedule(new enableCloseAdTask(), 8000);
                }
		        AdRequest fullAdRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("304A4D4EB8B4AE5C")
                .build();

                interstitial.loadAd(fullAdRequest);
                interstitial.setAdListener(new AdListener() {

                    // Without an interstitial, the MR placeholder stays up and its close button is
                    // enabled at once so it can be dismissed.
                    public void onAdFailedToLoad(int errorCode) {
                        Log.d("AdMobPlugin", "full ad failed to receive....");
                        if (closeButton != null) {
                            closeButton.setEnabled(true);
                        }
                    }

                    public void onAdLoaded() {
                        Log.d("AdMobPlugin", "full ad ok to receive....");
                        // hideAd removes the MR placeholder and cancels the pending enable timer
                        // before the interstitial covers the screen, and the isOpen check stops it
                        // from showing after closeAd.
                        hideAd();
                        if (isOpen) {
                            return;
                        }

                        closeFullAd();
                        Log.d("AdMobPlugin", "full ad show....");
                        interstitial.show();
                    }
                });
            }
        });
    }

    /**
     * Must run on the UI thread after initLayout. Drops any previous AdView and close button,
     * creates a new AdView for adSize, sizes and positions it with the placeholder and close
     * button, then adds them and starts the request. Default size is 320x50 dp in pixels; at
     * density 2.0 that is 640x100.
     */
    public void setAdView() {
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        mActivity.getWindowManager().getDefaultDisplay();
        int wAd = (int) (320 * density);
        int hAd = (int) (50 * density);

        int widthScale = screenWidth / 320;
        int heightScale = screenHeight / 480;

        if (enablefullclosetimer != null) {
            enablefullclosetimer.cancel();
            enablefullclosetimer = null;
        }

        // A previous ad is replaced rather than reused; when adtimer and reshowAdtimer are both
        // set, the existing ad is left in place and nothing is rebuilt.
        if (adView != null) {

            if (adtimer != null && reshowAdtimer != null) return;

            try {
                // Any failure removing the old view is ignored so the rebuild continues.
                layout.removeView(adView);
            } catch (Exception e) {
            }

            if (closeButton != null) {
                layout.removeView(closeButton);
                closeButton = null;
            }

            adView = null;
            BgView.setVisibility(View.INVISIBLE);
            BgButton.setVisibility(View.INVISIBLE);
        }

        boolean isMR = false;
        if (adSize.equals("MR")) {
            isMR = true;
        }

        if (closeButton != null) {
            layout.removeView(closeButton);
            closeButton = null;
        }

        AdRequest adRequest = new AdRequest.Builder().build();

        boolean isPhone = false;
        // PHONE_TYPE_NONE separates devices without telephony from phones; it changes only the
        // placeholder size, since both branches create the same AdView for a given adSize.
        TelephonyManager telephonyManager = (TelephonyManager) mActivity.
                getSystemService(Context.TELEPHONY_SERVICE);
        int phoneType = telephonyManager.getPhoneType();
        if (phoneType == TelephonyManager.PHONE_TYPE_NONE)  // no telephony, e.g. tablets
        {
            isPhone = false;
            if (isMR) {
                adView = new AdView(mActivity);
                adView.setAdUnitId(adPublisher);
                adView.setAdSize(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
                adView.setAdListener(mAdListener);
            } else {
                adView = new AdView(mActivity);
                adView.setAdUnitId(adPublisher);
                adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                adView.setAdListener(mAdListener);
            }
        } else {
            isPhone = true;
            if (isMR) {
                adView = new AdView(mActivity);
                adView.setAdUnitId(adPublisher);
                adView.setAdSize(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
                adView.setAdListener(mAdListener);
            } else {
                adView = new AdView(mActivity);
                adView.setAdUnitId(adPublisher);
                adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                adView.setAdListener(mAdListener);
            }
        }

        Bitmap contentImage = null;
        // MR is 300x250 dp everywhere (600x500 at density 2.0). Banners stay 320x50 on phones but
        // use a 468x60 placeholder elsewhere (936x120 at density 2.0). The asset is scaled to
        // exactly wAd by hAd pixels.
        if (isPhone) {
            if (isMR) {
                wAd = (int) (300 * density);
                hAd = (int) (250 * density);
                contentImage = loadDataFromAsset(mActivity, localeFolder + "ad_300x250.png");
                contentImage = Bitmap.createScaledBitmap(contentImage, wAd, hAd, true);
                fakeView.setImageBitmap(contentImage);
            } else {
                contentImage = loadDataFromAsset(mActivity, localeFolder + "ad_320x50.png");
                contentImage = Bitmap.createScaledBitmap(contentImage, wAd, hAd, true);
                fakeView.setImageBitmap(contentImage);
            }
        } else {
            if (isMR) {
                wAd = (int) (300 * density);
                hAd = (int) (250 * density);
                contentImage = loadDataFromAsset(mActivity, localeFolder + "ad_300x250.png");
                contentImage = Bitmap.createScaledBitmap(contentImage, wAd, hAd, true);
                fakeView.setImageBitmap(contentImage);
            } else {
                wAd = (int) (468 * density);
                hAd = (int) (60 * density);
                contentImage = loadDataFromAsset(mActivity, localeFolder + "ad_468x60.png");
                contentImage = Bitmap.createScaledBitmap(contentImage, wAd, hAd, true);
                fakeView.setImageBitmap(contentImage);
            }
        }
        Log.d("AdMobPlugin", "density:" + density + " ad w:" + wAd + " ad h:" + hAd);
        Bitmap bm = null;
        // An exact density of 3.0 selects the "_75" close icon and every other density the
        // standard one; the same test repeats in the banner branches below.
        if (density == 3) {
            bm = loadDataFromAsset(mActivity, "ad_off_75.png");
        } else {
            bm = loadDataFromAsset(mActivity, "ad_off.png");
        }


        Drawable icon = new BitmapDrawable(bm);

        // A fresh close button is built on every run; the previous one was removed from the layout
        // above.
        closeButton = new ImageView(mActivity);
        if (layoutType == 0) {
            if (isMR) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.leftMargin = 0;
                // The AdView spans the full width and is centered vertically. Example at 1080x1920
                // and density 3.0: hAd is 750, so the top is (1920-750)/2 = 585; wAd is 900, so
                // the placeholder's left margin is 90.
                lp.topMargin = (screenHeight - hAd) / 2;
                adView.setLayoutParams(lp);

                lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                int leftMargin = (screenWidth - wAd) / 2;
                int topMargin = (screenHeight - hAd) / 2;

                lp.leftMargin = leftMargin;
                lp.topMargin = topMargin;

                fakeView.setLayoutParams(lp);

                Bitmap cbm = loadDataFromAsset(mActivity, localeFolder + "ad_03.png");
                lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The close image sits right-aligned with the ad's right edge, directly below it:
                // left is 1080-90-width and top is (1920+750)/2 = 1335, the ad's bottom edge.
                lp.leftMargin = screenWidth - leftMargin - cbm.getWidth();
                lp.topMargin = (screenHeight + hAd) / 2;
                closeButton.setLayoutParams(lp);
                closeButton.setImageBitmap(cbm);
                closeButton.setOnClickListener(mOnClickListener);
                closeButton.setVisibility(View.INVISIBLE);
                // The MR close button starts disabled; enableCloseAdTask enables it and swaps its
                // image after 5 seconds.
                closeButton.setEnabled(false);

                lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.leftMargin = screenWidth - leftMargin - icon.getIntrinsicWidth() + 10;
                lp.topMargin = ((screenHeight + hAd) / 2) + 8;
                // close button becomes usable after a delay
                enablefullclosetimer = new Timer();
                enablefullclosetimer.schedule(new enableCloseAdTask(), 5000);

            } else {
                // Top-centered banner: the AdView and placeholder share the same margins. The
                // close icon is right-aligned inside the banner and centered vertically; with hAd
                // 100 and a 40-pixel icon its top is 30.
                if (adPosition.equals("tc")) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    int leftMargin = (screenWidth - wAd) / 2;
                    int topMargin = 0;

                    lp.leftMargin = leftMargin;
                    lp.topMargin = topMargin;

                    adView.setLayoutParams(lp);

                    lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    leftMargin = (screenWidth - wAd) / 2;
                    topMargin = 0;

                    lp.leftMargin = leftMargin;
                    lp.topMargin = topMargin;

                    fakeView.setLayoutParams(lp);

                    lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    Bitmap cbm = null;
                    if (density == 3) {
                        cbm = loadDataFromAsset(mActivity, "ad_off_75.png");
                    } else {
                        cbm = loadDataFromAsset(mActivity, "ad_off.png");
                    }

                    lp.leftMargin = screenWidth - leftMargin - cbm.getWidth();
                    lp.topMargin = (hAd - cbm.getHeight()) / 2;

                    closeButton.setLayoutParams(lp);
                    closeButton.setImageBitmap(cbm);

                } else if (adPosition.equals("bc")) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    int leftMargin = (screenWidth - wAd) / 2;
                    // Bottom-centered banner whose top is screenHeight - hAd; the close icon's top
                    // sits half its own height below the banner's top edge.
                    int topMargin = screenHeight - hAd;

                    lp.leftMargin = leftMargin;
                    lp.topMargin = topMargin;

                    adView.setLayoutParams(lp);

                    lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    leftMargin = (screenWidth - wAd) / 2;
                    topMargin = screenHeight - hAd;

                    lp.leftMargin = leftMargin;
                    lp.topMargin = topMargin;

                    fakeView.setLayoutParams(lp);

                    lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    Bitmap cbm = null;
                    if (density == 3) {
                        cbm = loadDataFromAsset(mActivity, "ad_off_75.png");
                    } else {
                        cbm = loadDataFromAsset(mActivity, "ad_off.png");
                    }
                    lp.leftMargin = screenWidth - leftMargin - cbm.getWidth();
                    lp.topMargin = topMargin + cbm.getHeight() / 2;
                    closeButton.setLayoutParams(lp);
                    closeButton.setImageBitmap(cbm);
                }
            }
        } else {
            // Same centered MR rectangle as above, expressed as AbsoluteLayout x,y positions with
            // the height fixed to hAd.
            if (isMR) {

                Bitmap cbm = loadDataFromAsset(mActivity, localeFolder + "ad_03.png");
                closeButton.setImageBitmap(cbm);

                int leftMargin = (screenWidth - wAd) / 2;
                int topMargin = (screenHeight - hAd) / 2;

                int xc = screenWidth - leftMargin - cbm.getWidth();
                int yc = (screenHeight + hAd) / 2;

                AbsoluteLayout.LayoutParams lp;

                lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                        hAd, leftMargin, topMargin);
                adView.setLayoutParams(lp);

                lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                        hAd, leftMargin, topMargin);
                fakeView.setLayoutParams(lp);

                lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                        AbsoluteLayout.LayoutParams.WRAP_CONTENT, xc, yc);
                closeButton.setLayoutParams(lp);
                closeButton.setOnClickListener(mOnClickListener);
                closeButton.setVisibility(View.INVISIBLE);
                closeButton.setEnabled(false);

                // Same 5-second delay before the MR close button becomes usable.
                enablefullclosetimer = new Timer();
                enablefullclosetimer.schedule(new enableCloseAdTask(), 5000);


            } else {
                // Banner whose bottom edge sits pY pixels above the screen bottom. With a
                // 1920-pixel screen, pY 200 and hAd 150, the top is 1920-200-150 = 1570. The close
                // icon is right-aligned and centered vertically inside it.
                if (adPosition.equals("pc")) {
                    Bitmap cbm = null;
                    if (density == 3) {
                        cbm = loadDataFromAsset(mActivity, "ad_off_75.png");
                    } else {
                        cbm = loadDataFromAsset(mActivity, "ad_off.png");
                    }
                    closeButton.setImageBitmap(cbm);

                    int leftMargin = (screenWidth - wAd) / 2;

                    int topMargin = screenHeight - pY - hAd;
                    int xc = (screenWidth - leftMargin - cbm.getWidth());
                    int yc = topMargin + (hAd - cbm.getHeight()) / 2;


                    AbsoluteLayout.LayoutParams lp;

                    lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                            hAd, leftMargin, topMargin);
                    adView.setLayoutParams(lp);

                    lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                            hAd, leftMargin, topMargin);
                    fakeView.setLayoutParams(lp);
                    lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                            AbsoluteLayout.LayoutParams.WRAP_CONTENT, xc, yc);

                    closeButton.setLayoutParams(lp);

                } else if (adPosition.equals("bc")) {
                    Bitmap cbm = null;
                    if (density == 3) {
                        cbm = loadDataFromAsset(mActivity, "ad_off_75.png");
                    } else {
                        cbm = loadDataFromAsset(mActivity, "ad_off.png");
                    }
                    closeButton.setImageBitmap(cbm);

                    int leftMargin = (screenWidth - wAd) / 2;

                    // Same as "pc" with the banner flush against the screen bottom.
                    int topMargin = screenHeight - hAd;
                    int xc = (screenWidth - leftMargin - cbm.getWidth());
                    int yc = topMargin + (hAd - cbm.getHeight()) / 2;


                    AbsoluteLayout.LayoutParams lp;

                    lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                            hAd, leftMargin, topMargin);
                    adView.setLayoutParams(lp);

                    lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                            hAd, leftMargin, topMargin);
                    fakeView.setLayoutParams(lp);
                    lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                            AbsoluteLayout.LayoutParams.WRAP_CONTENT, xc, yc);

                    closeButton.setLayoutParams(lp);

                }

            }
        }

        // The close button is made visible in every case, but MR buttons stay disabled until
        // enableCloseAd runs. The placeholder is shown until mAdListener reports a load.
        fakeView.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(mOnClickListener);

        adView.loadAd(adRequest);

        // The AdView is added before the close button so the button draws over the ad.
        layout.addView(adView);
        layout.addView(closeButton);

        if (adSize.equals("MR")) {
            BgView.setVisibility(View.VISIBLE);
            BgButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null when the asset cannot be opened; otherwise returns whatever BitmapFactory
     * decodes from the stream.
     */
    public Bitmap loadDataFromAsset(Activity activity, String subpath) {
        try {
            InputStream ims = activity.getAssets().open(subpath);
            Bitmap bm = BitmapFactory.decodeStream(ims);
            ims.close();
            return bm;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Runs on the Timer's own thread. If hideAd or setAdView has already cleared the field, the
     * enable is skipped. Otherwise it enables the button and cancels its own Timer, which ends
     * that timer thread.
     */
    private class enableCloseAdTask extends TimerTask {
        @Override
        public void run() {
            // The UI thread may clear the field meanwhile, so it is read once.
            Timer timer = enablefullclosetimer;
            if (timer != null) {
                enableCloseAd();
                timer.cancel();
                enablefullclosetimer = null;
            }
        }
    }

    /**
     * Switches the close button to the localized "ad_02.png" image and makes it clickable; posted
     * to the UI thread because it runs from a timer.
     */
    private void enableCloseAd() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (closeButton != null) {
                    closeButton.setEnabled(true);
                    Bitmap cbm = loadDataFromAsset(mActivity, localeFolder + "ad_02.png");
                    closeButton.setImageBitmap(cbm);
                }
            }
        });
    }

    /**
     * Runs on the timer thread 60 seconds after a banner close. It posts setAdView only if
     * reshowAdtimer is still set, so a hideAd or an MR close in between cancels the reshow. The
     * layout already exists because a banner was shown.
     */
    private class ReShowAdTask extends TimerTask {
        @Override
        public void run() {
            Log.d("plugin...", "ReShowAdTask.....");
            Timer timer = reshowAdtimer;
            if (timer != null) {
                Log.d("plugin...", "ReShowAdTask.....bb");
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        setAdView();
                    }
                });
                timer.cancel();
                reshowAdtimer = null;
            }
        }
    }

    /**
     * Only logs; called when an MR ad is closed and just before an interstitial is shown.
     */
    public void closeFullAd() {
        Log.d("AdMobPlugin", "close ad ...UnitySendMessage....");
    }

    /**
     * Builds "language_country" from the default locale, such as "zh_CN", or "en_" when the locale
     * has no country.
     */
    public String getLocale() {
        String locale = String.format("%s_%s", Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());
        Log.d("AdMobPlugin", "android ...getLocale" + locale);
        return locale;
    }
}
