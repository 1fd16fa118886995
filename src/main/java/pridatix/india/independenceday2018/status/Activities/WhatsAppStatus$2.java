package pridatix.india.independenceday2018.status.Activities;

import androidx.viewpager.widget.ViewPager;

class WhatsAppStatus$2 implements ViewPager.OnPageChangeListener {
    public final WhatsAppStatus activity;

    public WhatsAppStatus$2(WhatsAppStatus activity) {
        this.activity = activity;
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Position 2 is the Saved tab as ordered in setupTabs. Its file list is reloaded each time
     * that tab is selected.
     */
    public void onPageSelected(int position) {
        if (position == 2 && activity.savedFragment != null) {
            activity.savedFragment.getVIDFiles();
        }
    }

    public void onPageScrollStateChanged(int state) {
    }
}
