/*
 * Runs a four-page help walkthrough in a ViewPager. onCreate builds four UserHelp1 fragments, each
 * given its page index under "int_data", and adds them in order to the nested adapter. It then
 * creates one indicator dot per adapter page. The page-change listener holds the shared state: it
 * lights the dot for the current position, stores it in currentPage, and sets the heading and
 * button text. The next button reads currentPage to either advance one page or, on the last page,
 * leave through onBackPressed.
 */
package pridatix.india.independenceday2018.status.Activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import pridatix.india.independenceday2018.status.Fragments.UserHelp1;
import pridatix.india.independenceday2018.status.MainVIDApp;
import pridatix.india.independenceday2018.status.R;

import java.util.ArrayList;

public class HowToDownloadVideos extends AppCompatActivity {

    public ViewPager pager;
    public VPagerAdapter adapter;
    public LinearLayout dotsLayout;
    public ImageView dots[];
    /**
     * Only currentPage has an explicit initializer, but dotCount is an int field and also starts
     * at 0. onPageScrolled writes currentPage and the next button reads it.
     */
    public int dotCount, currentPage = 0;
    public RelativeLayout nextButton;
    public ImageView backButton;
    public TextView headingText;
    public TextView nextText;
    /**
     * These fields stay null until onCreate fills them, so each null check below creates a
     * fragment only when none has been assigned.
     */
    public UserHelp1 firstPageFragment = null;
    public UserHelp1 secondPageFragment = null;
    public UserHelp1 thirdPageFragment = null;
    public UserHelp1 fourthPageFragment = null;

    @Override
    public final void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        setContentView(R.layout.activity_how_to_download_vid);

        pager = findViewById(R.id.helpViewPager);
        dotsLayout = findViewById(R.id.helpDotsLayout);
        nextButton = findViewById(R.id.helpButton);
        headingText = findViewById(R.id.helpHeading);
        nextText = findViewById(R.id.nextTxt);
        backButton = findViewById(R.id.back);

        adapter = new VPagerAdapter(getSupportFragmentManager());

        if(firstPageFragment == null) {
            firstPageFragment = new UserHelp1();
            Bundle args = new Bundle();
            // The index under "int_data" runs 0 to 3 and matches the position at which the
            // fragment is added below.
            args.putInt("int_data", 0);
            firstPageFragment.setArguments(args);
        }
        if(secondPageFragment == null) {
            secondPageFragment = new UserHelp1();
            Bundle args = new Bundle();
            args.putInt("int_data", 1);
            secondPageFragment.setArguments(args);
        }
        if(thirdPageFragment == null) {
            thirdPageFragment =  new UserHelp1();
            Bundle args = new Bundle();
            args.putInt("int_data", 2);
            thirdPageFragment.setArguments(args);
        }

        if(fourthPageFragment == null) {
            fourthPageFragment =  new UserHelp1();
            Bundle args = new Bundle();
            args.putInt("int_data", 3);
            fourthPageFragment.setArguments(args);
        }

        // The order of the addFragment calls sets the page order. Titles are used only by
        // getPageTitle, so they do not affect which page is shown.
        adapter.addFragment(firstPageFragment,"0");
        adapter.addFragment(secondPageFragment, "1");
        adapter.addFragment(thirdPageFragment, "2");
        adapter.addFragment(fourthPageFragment, "2");

        // dotCount is read after all four adds, so it is 4. The dots array must be at least as
        // long as the adapter count, because onPageScrolled indexes dots[position].
        dotCount = adapter.getCount();
        dots = new ImageView[dotCount];

        for(int i = 0; i < dotCount; i++){
            // The weight sum matches the number of dots and each dot has weight 1. With four dots,
            // each gets a quarter of the row minus its 10-pixel left margin.
            dotsLayout.setWeightSum(dotCount);
            dots[i] = new ImageView(HowToDownloadVideos.this);
            dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.inactive_intro_dot));

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            param.setMargins(10, 0, 0, 0);
            param.weight = 1.0f;
            dotsLayout.addView(dots[i], param);
        }

        // The first dot is lit before any scroll happens, because onPageScrolled has not run yet
        // to mark the starting page.
        dots[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.intro_dot_file));
        pager.setCurrentItem(0);
        currentPage = 0;

        // A limit of 1 keeps one page on each side of the current one alive.
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        pager.setAdapter(adapter);

        MainVIDApp.getInstance().ClickCenterVoid();

        getWindow().setStatusBarColor(Color.parseColor("#F7F7F7"));
        getWindow().setNavigationBarColor(Color.parseColor("#F7F7F7"));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                }

            // ViewPager calls this repeatedly during a drag, with position as the page at the left
            // edge. Dots and text therefore change mid-swipe: dragging from page 1 toward 2 keeps
            // position at 1 until page 2 fills the view.
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // All dots are reset first so that exactly one stays lit after the change.
                for(int i = 0; i< dotCount; i++) {
                    dots[i].setImageDrawable(ContextCompat.getDrawable( getApplicationContext(), R.drawable.inactive_intro_dot));
                }
                dots[position].setImageDrawable(ContextCompat.getDrawable( getApplicationContext(), R.drawable.intro_dot_file));
                currentPage = position;
                    if(position == 0) {
                        headingText.setVisibility(View.VISIBLE);
                        headingText.setText("1. Enter the video URL or perform a search.");
                        nextText.setText("Next");
                    }else if(position == 1) {
                        headingText.setVisibility(View.VISIBLE);
                        headingText.setText("2. Initiate video playback by clicking on the video.");
                        nextText.setText("Next");
                    }else if(position == 2) {
                        headingText.setVisibility(View.VISIBLE);
                        headingText.setText("3. Click the identified button.");
                        nextText.setText("Next");
                    }else if(position == 3) {
                        headingText.setVisibility(View.INVISIBLE);
                        nextText.setText("Got It");
                    }
                    else {
                        headingText.setVisibility(View.VISIBLE);
                        headingText.setText("1. Enter the video URL or perform a search.");
                    }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Page 3 is the last of four, so the button closes the screen there. Otherwise,
                // for example with currentPage 1, it calls setCurrentItem(2), and the resulting
                // scroll callback moves currentPage to 2.
                if(currentPage == 3) {
                    onBackPressed();
                }else {
                    pager.setCurrentItem(currentPage + 1);
                }
            }
        });


    }
    /**
     * Keeps fragments and titles in two parallel lists with the same index for each page.
     */
    public static class VPagerAdapter extends FragmentPagerAdapter {

        public final ArrayList<Fragment> fragments = new ArrayList<>();
        public final ArrayList<String> titles = new ArrayList<>();

        public VPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Both lists are appended together, so index i in titles always belongs to index i in
         * fragments.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * PagerAdapter's default returns POSITION_UNCHANGED, so notifyDataSetChanged keeps the
         * existing pages instead of recreating them.
         */
        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
