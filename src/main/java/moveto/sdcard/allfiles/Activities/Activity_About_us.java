/*
 * Shows an about screen with four buttons and banner ads at the top and bottom. onClick picks its
 * action from the tapped view's id: rate and share both build a store link from the app_url_link
 * string plus the package name, and the other two open ActivityMoreApps and ActivityPrivacy.
 * onCreate wires up the toolbar and buttons, then places banners by the same rules as
 * ActivityMoreApps.
 */
package moveto.sdcard.allfiles.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.sponsorads.core.util.AdConfig;
import com.sponsorads.core.util.ConnectionChecker;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdRequest;

import moveto.sdcard.allfiles.R;

public class Activity_About_us extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shared by the rate and share cases; each click overwrites it.
     */
    Intent intent;
    Button rateUsButton,privacyButton,shareAppButton, moreAppsButton;
    private LinearLayout topAdLayout, bottomAdLayout;
    private Activity_About_us activity;
    private AdView topAdView;
    private AdView bottomAdView;
    private ConnectionChecker networkChecker;
    private AdConfig adConfig;

    @Override
    public void onClick(View view) {
        // An id that matches no case does nothing.
        switch (view.getId()) {
            case R.id.rate_us:
                intent = new Intent(Intent.ACTION_VIEW);
                // The string and the package name are joined with no separator, so app_url_link
                // must end where the package name belongs.
                intent.setData(Uri.parse(getResources().getString(R.string.app_url_link) + getPackageName()));
                startActivity(intent);
                break;

            case R.id.share_app:
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text) + getResources().getString(R.string.app_url_link) + getPackageName());
                // Wrapped in a chooser, so the user picks the sharing app each time.
                startActivity(Intent.createChooser(intent, "Choose One"));
                break;

            case R.id.more_app:
                startActivity(new Intent(this, ActivityMoreApps.class));
                break;

            case R.id.privacy:
                startActivity(new Intent(this, ActivityPrivacy.class));
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);
        AudienceNetworkAds.initialize(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Returns the toolbar because setSupportActionBar ran just before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));


        rateUsButton = findViewById(R.id.rate_us);
        shareAppButton = findViewById(R.id.share_app);
        moreAppsButton = findViewById(R.id.more_app);
        privacyButton = findViewById(R.id.privacy);

        // The activity is the listener for all four buttons; onClick tells them apart by id.
        rateUsButton.setOnClickListener(this);
        shareAppButton.setOnClickListener(this);
        moreAppsButton.setOnClickListener(this);
        privacyButton.setOnClickListener(this);

        activity =this;
        adConfig=new AdConfig(this);
        networkChecker = new ConnectionChecker(this);
        topAdLayout = findViewById(R.id.topad_aboutus);
        bottomAdLayout = findViewById(R.id.bottomad_aboutus);

        // Only with a connection: type "0" adds two Facebook banners and "1" adds two AdMob
        // banners, each only when the id for that network is not empty.
        if (networkChecker.isConnected()) {
            if (adConfig.getDisplayAdType().equalsIgnoreCase("0")) {
                if (!adConfig.getFbBannerId().equalsIgnoreCase("")) {
                    topAdView=new AdView(this, adConfig.getFbBannerId(), AdSize.BANNER_HEIGHT_50);
                    topAdLayout.addView(topAdView);
                    topAdView.loadAd();
                    bottomAdView=new AdView(this, adConfig.getFbBannerId(), AdSize.BANNER_HEIGHT_50);
                    bottomAdLayout.addView(bottomAdView);
                    bottomAdView.loadAd();
                }
            } else if (adConfig.getDisplayAdType().equalsIgnoreCase("1")) {
                if (!adConfig.getBannerAdId().equalsIgnoreCase("")) {
                    com.google.android.gms.ads.AdView adView1=new com.google.android.gms.ads.AdView(activity);
                    adView1.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                    adView1.setAdUnitId(adConfig.getBannerAdId());
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView1.loadAd(adRequest);

                    topAdLayout.addView(adView1);
                    com.google.android.gms.ads.AdView adView2=new com.google.android.gms.ads.AdView(activity);
                    adView2.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                    adView2.setAdUnitId(adConfig.getBannerAdId());
                    AdRequest adRequest2 = new AdRequest.Builder().build();
                    adView2.loadAd(adRequest2);

                    bottomAdLayout.addView(adView2);
                }
            }
        }

    }
}
