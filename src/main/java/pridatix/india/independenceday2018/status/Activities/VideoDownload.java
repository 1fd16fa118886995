/*
 * Hosts the downloaded-videos list and the bottom bar that moves to the home, browser and progress
 * screens. The "from_" extra records where the screen was opened from. That origin decides whether
 * leaving starts another activity or just finishes back to the previous one. The "bottom_show_ads"
 * preference decides whether a tab click navigates directly or goes through ShowOwnAdsOnApp. In
 * that case an AdStatusListener gets a per-action code: 0 home, 1 browse, 2 progress, 3 local
 * videos, 4 back. A new intent delivered to a live instance refreshes the fragment's list.
 */
package pridatix.india.independenceday2018.status.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.callbacks.AdStatusListener;

import pridatix.india.independenceday2018.status.AppMainActivity;
import pridatix.india.independenceday2018.status.Fragments.VideoFrag;
import pridatix.india.independenceday2018.status.MainVIDApp;
import pridatix.india.independenceday2018.status.R;

import java.util.ArrayList;

public class VideoDownload extends AllActivityParentClass implements View.OnClickListener {
    public static final int ZERO_CODE = 0;
    public ViewPager viewPager;
    public VideoFrag videoFragment;
    /**
     * Read once in onCreate. The value 1 routes the home, browse and progress tabs through the ad
     * call, and any other value navigates at once.
     */
    public int showAds;
    public SharedPreferences preferences;
    /**
     * Stays empty when the launching intent carries no extras, so the origin checks then take
     * their default branches.
     */
    public String fromSource = "";
    public CardView localVideoCard;
    public RelativeLayout homeLayout, browseLayout, downloadLayout, progressLayout;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_vid_download);
        getWindow().setStatusBarColor(Color.parseColor("#E1E1E1"));
        getWindow().setNavigationBarColor(Color.parseColor("#F7F7F7"));
        preferences = PreferenceManager.getDefaultSharedPreferences(MainVIDApp.getInstance());
        showAds = preferences.getInt("bottom_show_ads", ZERO_CODE);

        Bundle bundleFrmInt = getIntent().getExtras();
        if (bundleFrmInt != null) {
            fromSource = bundleFrmInt.getString("from_");
        }
        homeLayout = findViewById(R.id.homeRL);
        browseLayout = findViewById(R.id.browseRL);
        downloadLayout = findViewById(R.id.downRL);
        progressLayout = findViewById(R.id.progressRl);
        viewPager = findViewById(R.id.vPager);
        localVideoCard = findViewById(R.id.cardLocalVideo);
        homeLayout.setOnClickListener(this);
        browseLayout.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
        progressLayout.setOnClickListener(this);
        localVideoCard.setOnClickListener(this);

        // Set up the pager with the downloaded videos fragment
        ViewPAdapter viewPAdapter = new ViewPAdapter(getSupportFragmentManager());

        // The fragment is told through the "type_" argument to show downloaded items before it is
        // handed to the pager.
        if (videoFragment == null) {
            videoFragment = new VideoFrag();
            Bundle arguments = new Bundle();
            arguments.putString("type_", "downloaded");
            videoFragment.setArguments(arguments);
        }
        // Fragments and titles are parallel lists: index i in each describes page i. Here there is
        // a single page, titled "Progress".
        viewPAdapter.fragments.add(videoFragment);
        viewPAdapter.titles.add("Progress");


        viewPager.setAdapter(viewPAdapter);

        // Banner and native ad keys come from preferences, with "" when they are unset.
        showBannerAds(preferences.getString("banner_video_list", ""), preferences.getString("native_video_list", ""), 1);
        MainVIDApp.getInstance().LoadAdsOverTheApp(this);
    }

    @Override
    public void onBackPressed() {
        // When "is_backpress_ads" is 0, back leaves directly. From "browser" or "dash" it only
        // finishes, returning to that screen. From any other origin, such as "", it first starts
        // AppMainActivity. Any non-zero value sends back through the ad call with code 4 instead.
        if (preferences.getInt("is_backpress_ads", ZERO_CODE) == ZERO_CODE) {
            if (!fromSource.equals("browser")) {
                if (!fromSource.equals("dash")) {
                    Intent mainIntent = new Intent(VideoDownload.this, AppMainActivity.class);
                    startActivity(mainIntent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
            finish();
        } else {
            MainVIDApp.getInstance().ShowOwnAdsOnApp(VideoDownload.this, new AdStatusListener(this, 4));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.homeRL) {
            if (showAds != 1) {
                // From the browser, home starts AppMainActivity and finishAffinity() closes every
                // activity of this task below it. From "dash" it only finishes. Otherwise it
                // starts the main screen and then finishes.
                if (fromSource.equals("browser")) {
                    Intent mainIntent = new Intent(VideoDownload.this, AppMainActivity.class);
                    startActivity(mainIntent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finishAffinity();
                    return;
                }
                if (!fromSource.equals("dash")) {
                    Intent intent = new Intent(VideoDownload.this, AppMainActivity.class);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                finish();
            } else {
                MainVIDApp.getInstance().ShowOwnAdsOnApp(VideoDownload.this, new AdStatusListener(this, 0));
            }
        } else if (v.getId() == R.id.browseRL) {
            if (showAds != 1) {
                // If the browser opened this screen, finishing is enough to return to it.
                // Otherwise a new WebBrowser is started first.
                if (!fromSource.equals("browser")) {
                    Intent intent = new Intent(VideoDownload.this, WebBrowser.class);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                finish();
            } else {
                MainVIDApp.getInstance().ShowOwnAdsOnApp(VideoDownload.this, new AdStatusListener(this, 1));
            }
        } else if (v.getId() == R.id.progressRl) {
            if (showAds != 1) {
                Intent intent = new Intent(VideoDownload.this, VideosProgress.class);
                // The origin is forwarded, so the progress screen gets the same "from_" value this
                // screen received.
                intent.putExtra("from_", fromSource);
                startActivity(intent);
                overridePendingTransition(R.anim.null_transition_animation, R.anim.null_transition_animation);
                finish();
            } else {
                MainVIDApp.getInstance().ShowOwnAdsOnApp(VideoDownload.this, new AdStatusListener(this, 2));
            }
        } else if (v.getId() == R.id.cardLocalVideo) {
            // This card always goes through the ad call with code 3, regardless of showAds.
            MainVIDApp.getInstance().ShowOwnAdsOnApp(VideoDownload.this, new AdStatusListener(this, 3));

        }
    }

    @Override
    public final void onDestroy() {
        // The banner is torn down before the superclass finishes destroying the activity.
        destActivityBannerAD();
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reloads the fragment's list when the activity is brought back with a new intent.
        // fromSource is not re-read from that intent, and the refresh is skipped while finishing
        // or if no fragment exists.
        if (!isFinishing() && videoFragment != null) {
            videoFragment.FetchToList(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }


    /**
     * Serves pages from two parallel raw lists. getCount follows fragments only, so each fragment
     * needs a title at the same index, or getPageTitle throws IndexOutOfBoundsException.
     */
    public static class ViewPAdapter extends FragmentPagerAdapter {

        public final ArrayList titles = new ArrayList<>();
        public final ArrayList fragments = new ArrayList<>();

        public ViewPAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int i) {
            return (Fragment) fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return (CharSequence) titles.get(i);
        }
    }
}
