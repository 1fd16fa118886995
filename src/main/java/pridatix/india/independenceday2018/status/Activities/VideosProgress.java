/*
 * Screen that hosts one VideoFrag page, created with type "progess", in a ViewPager, with a bottom
 * bar of shortcuts. Navigation depends on two things: fromSource, taken from the "from_" extra,
 * and ad modes stored in the default SharedPreferences. When an ad mode is on, the tap or back
 * press is handed to MainVIDApp.ShowOwnAdsOnApp with an AdStatusNavigator that carries a
 * per-action code. Otherwise the target activity is started directly. The banner shown in onCreate
 * is destroyed in onDestroy.
 */
package pridatix.india.independenceday2018.status.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.callbacks.AdStatusNavigator;

import pridatix.india.independenceday2018.status.AppMainActivity;
import pridatix.india.independenceday2018.status.Fragments.VideoFrag;
import pridatix.india.independenceday2018.status.MainVIDApp;
import pridatix.india.independenceday2018.status.R;

import java.util.ArrayList;

public class VideosProgress extends AllActivityParentClass implements View.OnClickListener {
    public ViewPager viewPager;
    public RelativeLayout homeLayout,downloadLayout,downLayout,browseLayout;
    public CardView localVideoCard;
    /**
     * Fallback for both ad-mode preference reads. A value of 0 means navigate without an ad.
     */
    public static final int DEFAULT_CODE = 0;
    public SharedPreferences prefs;
    public VideoFrag videoFragment;
    /**
     * Read once in onCreate, so later preference changes take effect only on a new instance. Only
     * the value 1 sends bottom-bar taps through the ad flow.
     */
    public int bottomAdsMode = 0;
    /**
     * Stays empty when the intent carries no extras. The branches below treat "browser" and "dash"
     * as special origins.
     */
    public String fromSource = "";
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress_video);
        Window window = getWindow();
        window.setStatusBarColor(Color.parseColor("#E1E1E1"));
        window.setNavigationBarColor(Color.parseColor("#F7F7F7"));

        homeLayout = findViewById(R.id.homeRL);
        browseLayout = findViewById(R.id.browseRL);
        downLayout = findViewById(R.id.downRL);
        downloadLayout = findViewById(R.id.downloadRl);
        viewPager = findViewById(R.id.vPager);
        localVideoCard = findViewById(R.id.cardLocalVideo);
        homeLayout.setOnClickListener(this);
        browseLayout.setOnClickListener(this);
        downLayout.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
        localVideoCard.setOnClickListener(this);

        prefs = PreferenceManager.getDefaultSharedPreferences(MainVIDApp.getInstance());
        bottomAdsMode = prefs.getInt("bottom_show_ads", DEFAULT_CODE);
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            fromSource = extra.getString("from_");
        }

        VDataPagerAdapter adapter = new VDataPagerAdapter(getSupportFragmentManager());
        // The field is null on a freshly created activity, so the fragment and its "type_"
        // argument are built here.
        if (videoFragment == null) {
            videoFragment = new VideoFrag();
            Bundle mBundle = new Bundle();
            mBundle.putString("type_", "progess");
            videoFragment.setArguments(mBundle);
        }
        // Title and fragment are added in the same order so that index 0 pairs them. This pager
        // has exactly one page.
        adapter.fragmentList.add(videoFragment);
        adapter.fragmentTitleList.add("Progress");

        viewPager.setAdapter(adapter);
        // Both lists default to empty when not configured. They go to showBannerAds with slot 1.
        String bannerAppList = prefs.getString("banner_video_list", "");
        String nativeAppList = prefs.getString("native_video_list", "");

        showBannerAds(bannerAppList,nativeAppList,1);
        MainVIDApp.getInstance().LoadAdsOverTheApp(this);
    }
    /**
     * Keeps pages and titles in two parallel raw lists: position i reads entry i of each, so both
     * must be appended together. The casts in getItem and getPageTitle throw ClassCastException if
     * anything other than a Fragment or CharSequence is added.
     */
    public static class VDataPagerAdapter extends FragmentPagerAdapter {

        public final ArrayList fragmentList = new ArrayList<>();
        public final ArrayList fragmentTitleList = new ArrayList<>();
        public VDataPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        public Fragment getItem(int position) {
            return (Fragment) fragmentList.get(position);
        }

        public int getCount() {
            return fragmentList.size();
        }

        public CharSequence getPageTitle(int position) {
            return (CharSequence) fragmentTitleList.get(position);
        }
    }
    @Override
    public void onBackPressed() {
        // 0 leaves directly. Any other value runs the ad flow with code 4.
        if (prefs.getInt("is_backpress_ads", DEFAULT_CODE) == 0) {
            // Coming from the browser or dash screen, finish() alone returns to that caller. From
            // anywhere else the main screen is opened first, so back does not leave the app.
            if (!fromSource.equals("browser") && !fromSource.equals("dash")) {
                startActivity(new Intent(this, AppMainActivity.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
            finish();
        } else {
            MainVIDApp.getInstance().ShowOwnAdsOnApp(VideosProgress.this, new AdStatusNavigator(
                    VideosProgress.this, 4));
        }
    }
    public void onClick(View view) {
        // Trace with bottomAdsMode 0: "browser" opens the main screen and finishAffinity clears
        // the task; "dash" only finishes; any other source opens the main screen and then
        // finishes.
        if (view.getId() == R.id.homeRL) {
            if (bottomAdsMode != 1) {
                if (!fromSource.equals("dash")) {
                    if (fromSource.equals("browser")) {
                        startActivity(new Intent(this, AppMainActivity.class));
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        finishAffinity();
                        return;
                    }
                    startActivity(new Intent(this, AppMainActivity.class));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                finish();
                return;
            }
            // Each entry point passes its own code to AdStatusNavigator: 0 home, 1 browse, 2
            // download, 3 local-video card, 4 back press.
            MainVIDApp.getInstance().ShowOwnAdsOnApp(VideosProgress.this, new AdStatusNavigator(
                    VideosProgress.this, 0));
        } else if (view.getId() == R.id.browseRL) {
            if (bottomAdsMode != 1) {
                // Coming from the browser, finishing is enough to return there. A new WebBrowser
                // is started only for other sources.
                if (!fromSource.equals("browser")) {
                    startActivity(new Intent(this, WebBrowser.class));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                finish();
                return;
            }
            MainVIDApp.getInstance().ShowOwnAdsOnApp(VideosProgress.this, new AdStatusNavigator(
                    VideosProgress.this, 1));
        } else if (view.getId() == R.id.downloadRl) {
            if (bottomAdsMode != 1) {
                Intent intent = new Intent(this, VideoDownload.class);
                // Passes fromSource on so the download screen sees the same origin.
                intent.putExtra("from_", fromSource);
                startActivity(intent);
                overridePendingTransition(R.anim.null_transition_animation, R.anim.null_transition_animation);
                finish();
                return;
            }
            MainVIDApp.getInstance().ShowOwnAdsOnApp(VideosProgress.this, new AdStatusNavigator(
                    VideosProgress.this, 2));
        } else if (view.getId() == R.id.cardLocalVideo) {
            // Unlike the bottom-bar items, this card ignores bottomAdsMode and always goes through
            // the ad flow.
            MainVIDApp.getInstance().ShowOwnAdsOnApp(VideosProgress.this, new AdStatusNavigator(
                    VideosProgress.this, 3));
        }
    }

    @Override
    public final void onDestroy() {
        // The banner is torn down before the activity's own destruction runs.
        destActivityBannerAD();
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar home arrow behaves like back, ad check included.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
