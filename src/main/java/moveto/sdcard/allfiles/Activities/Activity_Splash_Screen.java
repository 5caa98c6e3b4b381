/*
 * Runs the splash sequence. onCreate checks the connection, then ConfigTask fetches the config
 * through ApiClient and copies its fields into AdConfig. After the fetch, interstitial loading
 * starts if is_full is "0", and a 6000 ms timer decides the outcome: a good config sets canProceed
 * and then either shows the loaded interstitial or goes straight to Startscreen, while any failure
 * shows the exit dialog. canProceed is shared by the timer and the ad callbacks, so a load failure
 * navigates only after the timer has fired, and goToStartScreen clears it again.
 */
package moveto.sdcard.allfiles.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import app.filedialog.ApiClient;

import com.sponsorads.core.util.AdConfig;
import com.sponsorads.core.util.ConnectionChecker;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import moveto.sdcard.allfiles.R;

import org.json.JSONObject;

/**
 * Entry screen. It fetches the remote ad config, optionally shows an interstitial, then opens
 * Startscreen. With no connection, or no usable config, it offers only to exit.
 */
public class Activity_Splash_Screen extends Activity {

    private ApiClient apiClient;
    private InterstitialAd interstitialAd;
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    private AdRequest adRequest;
    /**
     * False until the timer sees a good config. Failure callbacks that fire before then do
     * nothing, and the timer's show call moves on because no ad is loaded.
     */
    private boolean canProceed = false;
    ConnectionChecker networkChecker;
    AdConfig adConfig;
    private ImageView loaderImage;
    private Activity_Splash_Screen activity;
    /**
     * Holds the delayed decision; onDestroy clears its queue.
     */
    private Handler handler = new Handler();
    private AsyncTask configTask;


    /**
     * Builds the interstitial for the chosen network and starts it loading. Showing it is left to
     * showInterstitial or showAdMobInterstitial when the timer fires.
     */
    private void loadAds() {
        if (networkChecker.isConnected()) {
            if (adConfig.getDisplayAdType().equalsIgnoreCase("0")) {

                if (!adConfig.getFbInterstitialId().equalsIgnoreCase("")) {

                    interstitialAd = new InterstitialAd(this, adConfig.getFbInterstitialId());

                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {
                            // Interstitial ad displayed callback
                        }

                        // Moves on whatever canProceed holds, because an ad is shown only after
                        // canProceed is set.
                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            // Interstitial dismissed callback

                            goToStartScreen();
                        }

                        // Gated on canProceed: an error before the timer leaves navigation to the
                        // timer, which finds no loaded ad and moves on.
                        @Override
                        public void onError(Ad ad, AdError adError) {
                            if (canProceed) {
                                goToStartScreen();
                            }
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {


                        }

                        @Override
                        public void onAdClicked(Ad ad) {


                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {


                        }
                    });

                    loadInterstitial();

                }

            } else if (adConfig.getDisplayAdType().equalsIgnoreCase("1")) {
                if (!adConfig.getInterstitialAdId().equalsIgnoreCase("")) {
                    adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(Activity_Splash_Screen.this);
                    adMobInterstitial.setAdUnitId(adConfig.getInterstitialAdId());
                    adMobInterstitial.setAdListener(new AdListener() {
                        // Same gating as the Facebook onError callback.
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            if (canProceed) {

                                goToStartScreen();
                            }

                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            goToStartScreen();


                        }

                        @Override
                        public void onAdLoaded() {

                        }
                    });

                    requestAdMobInterstitial();
                }
            }
        }
    }

    /*Navigate to Start Screen*/
    private void goToStartScreen() {
        // Cleared first so that a late failure callback cannot open Startscreen a second time;
        // finish removes the splash from the back stack.
        canProceed = false;
        startActivity(new Intent(Activity_Splash_Screen.this, Startscreen.class));
        finish();
    }

    /**
     * Fills response and AdConfig on the worker thread; onPostExecute reads both back on the main
     * thread.
     */
    public class ConfigTask extends AsyncTask<Void, Void, Void> {
        String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // A blocking call on the worker thread; a null or empty result leaves AdConfig
            // untouched.
            response = apiClient.fetchConfig(getPackageName());
            if (response != null && !response.equalsIgnoreCase("")) {
                try {
                    JSONObject object = new JSONObject(response);

                    // The fields are copied only when "Success" equals "True", ignoring case. A
                    // missing key throws and is caught below, and the setters that ran before it
                    // keep their values.
                    if (object.getString("Success").equalsIgnoreCase("True")) {
                        adConfig.setInterstitialAdId(object.getString("interstitial_ad"));
                        adConfig.setBannerAdId(object.getString("banner_ad"));
                        adConfig.setNativeAdId(object.getString("native_id"));
                        adConfig.setFbInterstitialId(object.getString("fb_inr"));
                        adConfig.setFbBannerId(object.getString("fb_bnr"));
                        adConfig.setFbNativeId(object.getString("fb_ntv"));
                        adConfig.setIsFull(object.getString("is_full"));
                        adConfig.setPrivacyLink(object.getString("privacy_link"));
                        adConfig.setDisplayAdType(object.getString("display_ad_type"));
                        // The apps array is stored as its JSON text.
                        adConfig.setAppsData(object.getJSONArray("data").toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // An is_full of "0" turns interstitials on; any other value skips ad loading, and the
            // timer then goes straight to Startscreen.
            if (adConfig.getIsFull().equalsIgnoreCase("0")) {
                loadAds();
            }
            // If the response is missing, unparsable or not "True", the error dialog offers to exit.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The response is parsed again here, so success is judged by this fetch rather
                    // than by what AdConfig holds.
                    if (response != null && !response.equalsIgnoreCase("")) {
                        try {

                            JSONObject object = new JSONObject(response);

                            if (object.getString("Success").equalsIgnoreCase("True")) {
                                canProceed = true;

                                if (adConfig.getIsFull().equalsIgnoreCase("0")) {
                                    if (adConfig.getDisplayAdType().equalsIgnoreCase("0")) {
                                        showInterstitial();
                                    } else if (adConfig.getDisplayAdType().equalsIgnoreCase("1")) {
                                        showAdMobInterstitial();
                                    }
                                } else {
                                    goToStartScreen();
                                }

                            } else {
                                showNoInternetDialog();
                            }


                        } catch (Exception e) {
                            showNoInternetDialog();
                        }
                    } else {
                        showNoInternetDialog();
                    }
                }
            }, 6000);
        }
    }

    /**
     * Asks for a Facebook ad only when an id is set and no ad is loaded yet.
     */
    public void loadInterstitial() {
        if (!adConfig.getFbInterstitialId().equalsIgnoreCase("")) {
            if (!interstitialAd.isAdLoaded()) {
                if (interstitialAd != null) {
                    interstitialAd.loadAd();
                }
            }
        }

    }

    /**
     * The isLoading and isLoaded checks keep a repeat call from starting a second load.
     */
    public void requestAdMobInterstitial() {
        if (!adConfig.getInterstitialAdId().equalsIgnoreCase("")) {


            if (!adMobInterstitial.isLoading()) {
                if (!adMobInterstitial.isLoaded()) {
                    adRequest = new AdRequest.Builder().build();
                    adMobInterstitial.loadAd(adRequest);
                }
            }
        }
    }

    /**
     * With no id or no loaded ad it falls back to Startscreen, but only once canProceed is set;
     * otherwise it does nothing.
     */
    public void showInterstitial() {
        if (!adConfig.getFbInterstitialId().equalsIgnoreCase("")) {
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            } else if (canProceed) {
                goToStartScreen();
            }
        } else if (canProceed) {
            goToStartScreen();
        }
    }

    public void showAdMobInterstitial() {
        if (!adConfig.getInterstitialAdId().equalsIgnoreCase("")) {
            if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
                adMobInterstitial.show();

            } else if (canProceed) {
                goToStartScreen();
            }
        } else if (canProceed) {
            goToStartScreen();
        }
    }

    /**
     * The only way out when the config fails. finishAffinity closes this activity and those below
     * it in the same task.
     */
    public void showNoInternetDialog() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Something went Wrong !!!!");
        alert.setMessage("Please Check Your Internet Connection ");
        alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishAffinity();
            }
        });
        alert.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        AudienceNetworkAds.initialize(this);
        activity = this;

        loaderImage = findViewById(R.id.img_loader);
        Glide.with(activity).asGif()
                .load(R.drawable.imgg)
                .into(loaderImage);
        networkChecker = new ConnectionChecker(getApplicationContext());
        adConfig = new AdConfig(this);
        apiClient = new ApiClient(activity);

        // Without a connection the config task never starts, and the dialog is shown at once.
        if (networkChecker.isConnected()) {

            configTask = new ConfigTask().execute();
        } else {

            this.showNoInternetDialog();
        }


    }

    @Override
    protected void onDestroy() {
        // A splash left before the config arrives or the delay ends opens nothing afterwards.
        if (configTask != null)
            configTask.cancel(true);
        // A null token removes every pending runnable, the 6000 ms decision included.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
