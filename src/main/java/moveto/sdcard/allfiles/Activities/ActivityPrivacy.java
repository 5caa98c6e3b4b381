/*
 * Shows the privacy policy page full screen in a WebView. The link is read through a fresh
 * AdConfig, and setPrivacyLink is called by the splash screen's config fetch.
 */
package moveto.sdcard.allfiles.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.sponsorads.core.util.AdConfig;

import com.facebook.ads.AudienceNetworkAds;

import moveto.sdcard.allfiles.R;

public class ActivityPrivacy extends Activity {
    AdConfig config;

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AudienceNetworkAds.initialize(this);
        // Requested before setContentView, because the platform does not accept window features
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_privacy_policy);
        config = new AdConfig(this);
        WebView webView = findViewById(R.id.webView);
        Log.d("TAG", "onCreate: " + config.getPrivacyLink());
        // Loads whatever link AdConfig returns, even one the config fetch never set.
        webView.loadUrl(config.getPrivacyLink());
        webView.requestFocus(View.FOCUS_UP);

    }
}
