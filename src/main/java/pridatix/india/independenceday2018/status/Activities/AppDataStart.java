/*
 * Onboarding screen: a three-page ViewPager with a dot indicator, a heading and description that
 * change per page, and a next button that advances and, on the last page, leaves for
 * AppMainActivity. When the launching intent sets doWeShow and an interstitial id is stored in
 * preferences, the last click first loads an interstitial behind a full-screen loader dialog and
 * posts an AppDataStartTask on the shared handler. OnboardingAdCallback closes the loader and
 * leaves once an ad is dismissed or fails to show. The button and the callback both exit through
 * onBackPressed. onDestroy releases the ads, the pending handler work and the dialog.
 */
package pridatix.india.independenceday2018.status.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import pridatix.india.independenceday2018.status.AppMainActivity;
import pridatix.india.independenceday2018.status.Fragments.FragmentForIntro;
import pridatix.india.independenceday2018.status.MainVIDApp;
import pridatix.india.independenceday2018.status.R;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;

public class AppDataStart extends AllActivityParentClass {
    public ViewPager viewPager;
    public InterstitialAd interstitialAd;
    public PagerViewAdapter pagerAdapter;
    public LinearLayout sliderDotspanel;
    /**
     * Equals the adapter's page count, three here; it sizes the dots array and bounds the
     * indicator loops.
     */
    public int dotsCount;
    public ImageView[] dots;
    public FragmentForIntro fragment = null;
    public FragmentForIntro secondFrag = null;
    public FragmentForIntro thirdFrag = null;
    public ImageView btnNext;
    public TextView textHeading;
    public TextView textDis;
    /**
     * Index of the page that the indicator and texts currently reflect, updated from
     * onPageScrolled. The next button reads it to decide between advancing and leaving.
     */
    public int pageNumber = 0;
    /**
     * Holds the moment the interstitial load starts.
     */
    public long startTime = 0;
    /**
     * Created on the main thread in onCreate, so posted tasks run there.
     */
    public Handler handler;
    public AppDataStartTask adTimeoutTask;
    public Dialog loaderDialog;
    public boolean adHandled = false;
    /**
     * Set true when the interstitial fails to load and false when one arrives. It starts false, so
     * before either callback it reads as not failed.
     */
    public boolean adsFailed = false;
    public View fullView;
    public SharedPreferences shaPref;
    /**
     * Taken from the intent's doWeShow extra and false by default; when false, the last page
     * leaves without any interstitial.
     */
    public boolean showAdAtEnd = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_intro);

        handler = new Handler();
        shaPref = PreferenceManager.getDefaultSharedPreferences(MainVIDApp.getInstance());

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            showAdAtEnd = bundle.getBoolean("doWeShow", false);
        }
        this.viewPager = findViewById(R.id.viewPager);

        this.sliderDotspanel = findViewById(R.id.dotsLayout);
        this.btnNext = findViewById(R.id.button);
        this.textHeading = findViewById(R.id.txtHeading);
        this.textDis = findViewById(R.id.txtDis);
        this.fullView = findViewById(R.id.fullView);

        this.pagerAdapter = new PagerViewAdapter(getSupportFragmentManager());
        if (this.fragment == null) {
            this.fragment = new FragmentForIntro();
            Bundle arg0 = new Bundle();
            // Each intro fragment receives its page index under int_data: 0, 1 and 2.
            arg0.putInt("int_data", 0);
            this.fragment.setArguments(arg0);
        }
        if (this.secondFrag == null) {
            this.secondFrag = new FragmentForIntro();
            Bundle arg1 = new Bundle();
            arg1.putInt("int_data", 1);
            this.secondFrag.setArguments(arg1);
        }
        if (this.thirdFrag == null) {
            this.thirdFrag = new FragmentForIntro();
            Bundle arg2 = new Bundle();
            arg2.putInt("int_data", 2);
            this.thirdFrag.setArguments(arg2);
        }
        pagerAdapter.addFragment(this.fragment, "0");
        pagerAdapter.addFragment(this.secondFrag, "1");
        pagerAdapter.addFragment(this.thirdFrag, "2");

        // Counted after the three addFragment calls, so it is 3.
        this.dotsCount = this.pagerAdapter.getCount();
        this.dots = new ImageView[this.dotsCount];
        for (int i = 0; i < this.dotsCount; i++) {
            // The weight sum equals the dot count and each dot gets weight 1, so the dots share
            // the panel's width equally.
            this.sliderDotspanel.setWeightSum((float) this.dotsCount);
            this.dots[i] = new ImageView(this);
            this.dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.inactive_intro_dot));
            // The 10 px left margin spaces the dots apart.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(10, 0, 0, 0);
            params.weight = 1.0f;
            this.sliderDotspanel.addView(this.dots[i], params);
        }
        // The first dot starts active to match page 0 before any scroll callback fires.
        this.dots[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.intro_dot_file));
        this.viewPager.setCurrentItem(0);
        this.pageNumber = 0;
        this.viewPager.setOffscreenPageLimit(1);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.pagerAdapter.notifyDataSetChanged();
        this.viewPager.setAdapter(this.pagerAdapter);
        // Net effect of the window calls below: the translucent status and navigation flags end
        // cleared, both bars end transparent, and fullView ends hidden.
        setWindowChangeFlag(AppDataStart.this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, false);
        getWindow().setNavigationBarColor(Color.parseColor("#FFFFFF"));
        this.fullView.setVisibility(View.VISIBLE);
        setWindowChangeFlag(AppDataStart.this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        this.fullView.setVisibility(View.GONE);

        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Every dot is reset to inactive, then the dot at position is marked active.
                // ViewPager reports position as the page at the left edge of the visible area, so
                // while dragging forward it stays on the current page until the next one settles
                // in.
                int i = 0;
                while (true) {
                    AppDataStart appDataStart = AppDataStart.this;
                    if (i < appDataStart.dotsCount) {
                        appDataStart.dots[i].setImageDrawable(ContextCompat.getDrawable(appDataStart.getApplicationContext(), R.drawable.inactive_intro_dot));
                        i++;
                    } else {
                        appDataStart.dots[position].setImageDrawable(ContextCompat.getDrawable(appDataStart.getApplicationContext(), R.drawable.intro_dot_file));
                        appDataStart.pageNumber = position;
                        // Page 0, and any position other than 1 or 2, shows the first heading with
                        // the next1_act button. Page 1 uses next2_act and page 2 uses next3_act,
                        // each returning early to skip the next1_act default.
                        if (position == 0) {
                            appDataStart.textHeading.setText("HD Video Downloader");
                            appDataStart.textDis.setText("The ultimate free HD video downloader and player for all Android devices");
                        } else if (position != 1) {
                            if (position == 2) {
                                appDataStart.textHeading.setText("High-Speed Downloads");
                                appDataStart.textDis.setText("Experience ultra-swift downloads with top-notch quality");
                                appDataStart.btnNext.setImageResource(R.drawable.next3_act);
                                return;
                            }
                            appDataStart.textHeading.setText("HD Video Downloader");
                            appDataStart.textDis.setText("The ultimate free HD video downloader and player for all Android devices");
                        } else {
                            appDataStart.textHeading.setText("Video Download Free of Watermark");
                            appDataStart.textDis.setText("Download videos without watermarks for a clean and pristine viewing experience");
                            appDataStart.btnNext.setImageResource(R.drawable.next2_act);
                            return;
                        }
                        appDataStart.btnNext.setImageResource(R.drawable.next1_act);
                        return;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        this.btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppDataStart appDataStart = AppDataStart.this;
                // Only the last page (index 2) leaves the onboarding; any other page moves one
                // page forward.
                if (appDataStart.pageNumber == 2) {
                    if (appDataStart.showAdAtEnd) {
                        // An empty stored interstitial id leaves at once, the same as when no ad
                        // was requested.
                        String inter_id = shaPref.getString("idea_inter_id","");
                        if (!inter_id.isEmpty()) {
                            AppDataStart.this.startTime = System.currentTimeMillis();
                            appDataStart.loaderDialog = new Dialog(appDataStart);
                            appDataStart.loaderDialog.setContentView(LayoutInflater.from(appDataStart).inflate(R.layout.loading_full_screen, null));
                            // The loader cannot be cancelled by back or by outside touches, so it
                            // stays until code dismisses it.
                            appDataStart.loaderDialog.setCancelable(false);
                            appDataStart.loaderDialog.setCanceledOnTouchOutside(false);
                            appDataStart.loaderDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


                            // This callback only stores the load result in fields; it neither
                            // shows the ad nor leaves the screen.
                            InterstitialAd.load(appDataStart, inter_id, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                                @Override
                                public void onAdLoaded(InterstitialAd interstitialAd2) {
                                    appDataStart.interstitialAd = interstitialAd2;
                                    appDataStart.adsFailed = false;
                                }

                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    appDataStart.adsFailed = true;
                                }
                            });

                            appDataStart.loaderDialog.show();
                            appDataStart.loaderDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                            // Posted 1 ms later on the handler while the loader is already
                            // showing; the reference is kept in adTimeoutTask.
                            appDataStart.handler.postDelayed(appDataStart.adTimeoutTask = new AppDataStartTask(appDataStart, 0), 1L);
                        } else {
                            appDataStart.onBackPressed();
                        }
                    }else {
                        appDataStart.onBackPressed();
                    }
                } else {
                    appDataStart.viewPager.setCurrentItem(appDataStart.pageNumber + 1);
                }
            }
        });

        // Empty ids from preferences make the base class skip or hide the ad slot. Layout type 2
        // sizes the native placeholder to _100sdp.
        String banner = this.shaPref.getString("banner_onboard", "");
        String native_id = this.shaPref.getString("native_onboard", "");
        showBannerAds(banner, native_id, 2);

        MainVIDApp.getInstance().LoadAdsOverTheApp(this);
    }

    /**
     * Sets or clears the given window flag bits. Example: with on false, FLAG_TRANSLUCENT_STATUS
     * is cleared by ANDing the flags with its complement, and other bits stay. The attributes take
     * effect only when written back with setAttributes.
     */
    public static void setWindowChangeFlag(Activity activity, int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Keeps fragments and titles in two parallel lists filled by addFragment, so index i of each
     * list belongs to the same page. getItem returns the stored instance instead of creating one.
     */
    public static class PagerViewAdapter extends FragmentPagerAdapter {
        private final ArrayList<Fragment> arrayList = new ArrayList<>();
        private final ArrayList<String> stringArrayList = new ArrayList<>();


        @Override
        public Fragment getItem(int position) {
            return this.arrayList.get(position);
        }

        @Override
        public int getCount() {
            return this.arrayList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            this.arrayList.add(fragment);
            this.stringArrayList.add(title);
        }

        public PagerViewAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.stringArrayList.get(position);
        }

        /**
         * Defers to the PagerAdapter default, which reports every item as unchanged, so
         * notifyDataSetChanged does not recreate pages.
         */
        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }

    /**
     * Does nothing when the activity is finishing, or when the dialog is null or not showing.
     * Exceptions from dismiss are printed and swallowed.
     */
    public final void dismissLoadingDialog() {
        try {
            if (!isFinishing()) {
                if (this.loaderDialog != null && this.loaderDialog.isShowing()) {
                    this.loaderDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Goes to AppMainActivity and finishes, so the onboarding screen is removed from the back
        // stack.
        startActivity(new Intent(AppDataStart.this, AppMainActivity.class));
        finish();
    }

    @Override
    public final void onDestroy() {
        // Ads are destroyed, the pending ad timeout dropped and the loader closed before the
        // activity itself is torn down.
        destActivityBannerAD();
        // A null token matches every queued callback and message, so all of them are removed at
        // once.
        handler.removeCallbacksAndMessages(null);
        if (loaderDialog != null) {
            loaderDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Full-screen callback for an onboarding interstitial. Both dismissal and a failure to show
     * close the loader and leave through onBackPressed.
     */
    static class OnboardingAdCallback extends FullScreenContentCallback {

        public final AppDataStart start;

        @Override
        public void onAdDismissedFullScreenContent() {

            // Records the dismissal time in the app-wide lastAdShownTime.
            MainVIDApp.lastAdShownTime = System.currentTimeMillis();

            // ad_counting defaults to 2. Values above 3 add 2 to the global counter and others add
            // 1: a stored 4 adds 2, and the default 2 adds 1.
            int countAds = start.shaPref.getInt("ad_counting", 2);

            if (countAds > 3) {
                MainVIDApp.adCounter = MainVIDApp.adCounter + 2;
            } else {
                MainVIDApp.adCounter = MainVIDApp.adCounter + 1;
            }


            MainVIDApp.getInstance().ClickCenterVoid();
            start.dismissLoadingDialog();
            start.onBackPressed();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            start.dismissLoadingDialog();
            start.onBackPressed();
        }

        @Override
        public void onAdShowedFullScreenContent() {
            // Drops the ad reference as soon as the ad is on screen, so the same interstitial is
            // not kept for reuse.
            start.interstitialAd = null;
        }
        public OnboardingAdCallback(AppDataStart start) {
            this.start = start;
        }
    }
}
