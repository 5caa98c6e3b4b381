/*
 * Shows a two-column grid of sponsor apps fetched from a remote endpoint, with a banner ad above
 * and below it, and opens an app's link when its tile is tapped. onCreate places the banners,
 * starts AppsLoadTask, and 1500 ms later calls showApps to bind the shared apps list to a new
 * AppAdapter. AppsLoadTask only queues a Volley POST. Its response callback parses the JSON "data"
 * array, appends each entry to apps and notifies the adapter if one exists, so the reply and the
 * delayed showApps may come in either order. The tap listener reads the same apps list by
 * position.
 */
package moveto.sdcard.allfiles.Activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.sponsorads.core.adapter.AppAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.sponsorads.core.util.AdConfig;
import com.sponsorads.core.util.ConnectionChecker;
import com.sponsorads.core.moreapps.ItemClickListener;
import com.sponsorads.core.moreapps.SponsorApp;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import moveto.sdcard.allfiles.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMoreApps extends Activity {

    /**
     * Endpoint that AppsLoadTask posts to; the reply must be a JSON object that holds a "data"
     * array.
     */
    String appsUrl="https://www.sponsorapps.example/api/sponsor_app.php";
    /**
     * Filled by the network response callback and read by the adapter. The callback notifies the
     * adapter, so apps that arrive after the grid is built still show.
     */
    private ArrayList<SponsorApp> apps = new ArrayList<>();
    /**
     * Null until showApps runs; the response callback checks for null before notifying it.
     */
    AppAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Containers from the layout that receive the banner views; they stay empty when offline or
     * when the chosen network has no banner id.
     */
    private LinearLayout topAdLayout,bottomAdLayout;
    private ActivityMoreApps activity;
    private AdView topAdView;
    private AdView bottomAdView;
    private ConnectionChecker networkChecker;
    /**
     * Supplies the ad network choice and the banner ids; it is read only in onCreate.
     */
    private AdConfig adConfig;
    /**
     * Builds a fresh two-column staggered grid over the apps list; apps added to it afterwards
     * show when the response callback notifies the adapter.
     */
    public void showApps()
    {
        Log.d("TAG", "insertdata:more "+apps);
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Each call builds a new adapter over the same list, so a second call would rebind the
        // grid rather than add tiles.
        adapter = new AppAdapter(ActivityMoreApps.this, apps);
        recyclerView.setAdapter(adapter);
    }

            @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialises the Audience Network SDK before any Facebook AdView is built below.
        AudienceNetworkAds.initialize(this);

        // Must come before setContentView, because the platform rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        activity = this;
        networkChecker = new ConnectionChecker(this);
        adConfig = new AdConfig(activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_more_apps);

        // Views are looked up only after setContentView, since findViewById returns null before
        // the layout is inflated.
        recyclerView = findViewById(R.id.recyclerView);


        topAdLayout = findViewById(R.id.topad_moreapps);
        bottomAdLayout = findViewById(R.id.bottomad_moreapps);

        // Banners load only with a connection: display ad type "0" picks Facebook Audience
        // Network, "1" picks AdMob, and any other value leaves both containers empty, as does an
        // empty id for the chosen network.
        if (networkChecker.isConnected()) {
            if (adConfig.getDisplayAdType().equalsIgnoreCase("0")) {
                if (!adConfig.getFbBannerId().equalsIgnoreCase("")) {
                    // Top and bottom each get their own view with the same id, because one view
                    // can have only one parent.
                    topAdView = new AdView(this, adConfig.getFbBannerId(), AdSize.BANNER_HEIGHT_50);
                    topAdLayout.addView(topAdView);
                    topAdView.loadAd();
                    bottomAdView = new AdView(this, adConfig.getFbBannerId(), AdSize.BANNER_HEIGHT_50);
                    bottomAdLayout.addView(bottomAdView);
                    bottomAdView.loadAd();
                }
            } else if (adConfig.getDisplayAdType().equalsIgnoreCase("1")) {
                if (!adConfig.getBannerAdId().equalsIgnoreCase("")) {
                    // Size and unit id are set before loadAd, and each AdMob view is loaded before
                    // it is added to its container.
                    com.google.android.gms.ads.AdView adView1 = new com.google.android.gms.ads.AdView(activity);
                    adView1.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                    adView1.setAdUnitId(adConfig.getBannerAdId());
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView1.loadAd(adRequest);

                    topAdLayout.addView(adView1);
                    com.google.android.gms.ads.AdView adView2 = new com.google.android.gms.ads.AdView(activity);
                    adView2.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                    adView2.setAdUnitId(adConfig.getBannerAdId());
                    AdRequest adRequest2 = new AdRequest.Builder().build();
                    adView2.loadAd(adRequest2);

                    bottomAdLayout.addView(adView2);
                }
            }
        }


        // The request is only queued here; apps stays empty until the response comes in on the
        // main thread.
        new AppsLoadTask().execute();
        // Shows the list after a fixed 1500 ms wait. A slower response fills the grid when it
        // arrives, because the response callback notifies the adapter.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showApps();

            }

        }, 1500);


        // The position from the touch listener indexes apps directly, so it matches a tile only
        // because the adapter reads the same list.
        recyclerView.addOnItemTouchListener(new ItemClickListener(ActivityMoreApps.this, new ItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The app link, parsed as a URI and opened with ACTION_VIEW.
                String appLink=apps.get(position).getLink();

                try {
                    Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(appLink));
                    startActivity(intent);

                } catch (ActivityNotFoundException e) {

                    // No app opens the link: the system chooser says so instead of a crash.
                    Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(appLink));
                    startActivity(Intent.createChooser(intent, "Choose One"));

                }

            }
        }));
    }


    /**
     * Runs its body on a background thread, but all it does is build and queue a Volley request.
     * Volley does the network call itself and delivers the listeners on the main thread, which is
     * why the callback can touch apps and the adapter.
     */
    private class AppsLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, appsUrl, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d("TAG", "onResponse:More " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A reply with no "data", or with a broken entry, throws JSONException.
                        // Entries parsed before the broken one stay in apps and the rest are
                        // dropped: if the third of five entries lacks "app_logo", only the first
                        // two are kept.
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            SponsorApp app = new SponsorApp();
                            JSONObject json_obj = jsonArray.getJSONObject(i);
                            app.setAppName(json_obj.getString("app_name"));
                            app.setPackageName(json_obj.getString("package_name"));
                            app.setAppLink(json_obj.getString("app_link"));
                            app.setAppLogo(json_obj.getString("app_logo"));
                            // Appends without clearing, so a second response would add a copy of
                            // every app.
                            apps.add(app);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Skipped when the reply beats the 1500 ms timer; showApps then builds its
                    // adapter over the list that is already filled.
                    if (adapter != null)
                        adapter.notifyDataSetChanged();

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors are only logged; the grid stays empty and nothing retries.
                    Log.d("Error.Response", String.valueOf(error));

                }
            }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("pname", "moveto.sdcard.allfiles");
                    return params;
                }
            };
            // A new request queue is created each time the task runs.
            Volley.newRequestQueue(ActivityMoreApps.this).add(stringRequest);
            return null;
        }

    }

}
