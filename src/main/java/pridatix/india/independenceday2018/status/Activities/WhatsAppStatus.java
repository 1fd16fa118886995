/*
 * Status browser with three tabs, Image, Video and Saved, that are shown only after storage access
 * is confirmed. Below Android M the tabs are built at once. From M up to P, the READ and WRITE
 * storage permissions are requested and the tabs are built in onRequestPermissionsResult. From Q,
 * the system folder picker is opened on the status folder and its result goes to
 * WhatsAppStatusCallback. needsStorageAccess is the single check used on both paths.
 * SavedTabRefresher reloads the Saved tab whenever it is selected.
 */
package pridatix.india.independenceday2018.status.Activities;

import app.callbacks.WhatsAppStatusCallback;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import pridatix.india.independenceday2018.status.Custom.CustomWATabAdapter;
import pridatix.india.independenceday2018.status.Fragments.WAImagesData;
import pridatix.india.independenceday2018.status.Fragments.WASavedData;
import pridatix.india.independenceday2018.status.Fragments.WAVideosData;
import pridatix.india.independenceday2018.status.MainVIDApp;
import pridatix.india.independenceday2018.status.R;
import pridatix.india.independenceday2018.status.Utils.ComVIDDataClass;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class WhatsAppStatus extends AllActivityParentClass {
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public SharedPreferences prefs;
    public WAImagesData imagesFragment;
    public WAVideosData videosFragment;
    public WASavedData savedFragment;
    public View adHolder;
    /**
     * Below Q, needsStorageAccess reports access as present only when every entry here is granted.
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    // Asks the user for access to the status folder
    public ActivityResultLauncher<Intent> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new WhatsAppStatusCallback(this));
    public ImageView backButton;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whats_app);
        int sdkVersion = android.os.Build.VERSION.SDK_INT;

        Window window = getWindow();
        window.setStatusBarColor(Color.parseColor("#E1E1E1"));
        window.setNavigationBarColor(Color.parseColor("#F7F7F7"));

        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        backButton = findViewById(R.id.back);
        adHolder = findViewById(R.id.ad_holder);
        viewPager.addOnPageChangeListener(new SavedTabRefresher(this));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        prefs = PreferenceManager.getDefaultSharedPreferences(MainVIDApp.getInstance());
        // Tabs are built right away below Android M, or when needsStorageAccess reports nothing
        // missing. Otherwise access is requested first.
        if (sdkVersion < Build.VERSION_CODES.M || !needsStorageAccess()) {
            setupTabs();
        }else {
            // From Q onward the Storage Access Framework picker is used. Between M and P the
            // runtime permission dialog is used.
            if (sdkVersion >= Build.VERSION_CODES.Q) {
                StorageManager manager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
                // The picker intent's initial URI points at the volume root. Replacing "/root/"
                // with "/document/" and appending the percent-encoded folder path makes the picker
                // open directly in the status folder.
                Intent intent = manager.getPrimaryStorageVolume().createOpenDocumentTreeIntent();
                Uri uri = intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);
                String uriString = uri.toString();
                uriString = uriString.replace("/root/", "/document/");
                Uri folderUri = Uri.parse(uriString + "%3AAndroid%2Fmedia%2Fcom.whatsapp%2FWhatsApp%2FMedia%2F.Statuses");
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, folderUri);
                // The persistable flag lets the chosen tree be kept across restarts.
                // needsStorageAccess checks for it through getPersistedUriPermissions.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                permissionLauncher.launch(intent);
            } else {
                // Request code 1234 must match the check in onRequestPermissionsResult.
                requestPermissions(PERMISSIONS, 1234);
            }
        }
        // Ads load whether or not access has been granted yet.
        MainVIDApp.getInstance().LoadAdsOverTheApp(this);
    }
    /**
     * From Q, any persisted URI grant counts as access, whatever folder it covers. Below Q, a
     * single missing permission is enough: for example, READ granted and WRITE denied returns
     * true.
     */
    public final boolean needsStorageAccess() {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >=  Build.VERSION_CODES.Q) {
            List<UriPermission> perms = getContentResolver().getPersistedUriPermissions();
            return perms.size() <= 0;
        }
        for (String perm : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Existing fragment instances are reused, but each call builds a new adapter. Tab order is
     * Image 0, Video 1, Saved 2, and SavedTabRefresher depends on index 2. The ad holder and
     * banner (slot 2) appear only once the tabs exist.
     */
    public final void setupTabs() {
        CustomWATabAdapter pagerAdapter = new CustomWATabAdapter(getSupportFragmentManager());
        if (imagesFragment == null) {
            imagesFragment = new WAImagesData();
        }
        if (videosFragment == null) {
            videosFragment = new WAVideosData();
        }
        if (savedFragment == null) {
            savedFragment = new WASavedData();
        }
        pagerAdapter.addFragment(imagesFragment, "Image");
        pagerAdapter.addFragment(videosFragment, "Video");
        pagerAdapter.addFragment(savedFragment, "Saved");
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        if (adHolder != null) {
            adHolder.setVisibility(View.VISIBLE);
        }
        String bannerAppList = prefs.getString("banner_whatsapp_bd", "");
        String nativeAppList = prefs.getString("native_whatsapp_bd", "");

        showBannerAds(bannerAppList,nativeAppList,2);
    }

    @Override
    public void onBackPressed() {
        // 0, the default, just finishes. Any other value sends the back press through the ad flow
        // with a WhatsAppStatusCallback.
        if (prefs.getInt("is_backpress_ads", 0) == 0) {
            finish();
        } else {
            MainVIDApp.getInstance().ShowOwnAdsOnApp(WhatsAppStatus.this, new WhatsAppStatusCallback(
                    WhatsAppStatus.this));
        }
    }

    @Override
    public final void onDestroy() {
        // The banner is released before super.onDestroy.
        destActivityBannerAD();
        super.onDestroy();
    }

    public void onResume() {
        super.onResume();
        // saveDir is static and shared. It is filled on each resume only when null or empty, using
        // the app's external files folder "StatusDownloader".
        if (ComVIDDataClass.saveDir == null || ComVIDDataClass.saveDir.isEmpty()) {
            ComVIDDataClass.saveDir = getExternalFilesDir("StatusDownloader").getPath();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults means the request was interrupted, so nothing is done.
        // A denial leaves the screen without tabs, as a cancelled folder pick does.
        if (requestCode == 1234 && grantResults.length > 0) {
            // Every permission is checked again rather than trusting grantResults, so tabs appear
            // only when all are granted.
            if (!needsStorageAccess()) {
                setupTabs();
            }
        }
    }

    /**
     * Reloads the saved files through getVIDFiles each time the third tab is selected. It does
     * nothing before setupTabs has created savedFragment, and it ignores scroll events.
     */
    static class SavedTabRefresher implements ViewPager.OnPageChangeListener {
        public final WhatsAppStatus activity;

        public SavedTabRefresher(WhatsAppStatus activity) {
            this.activity = activity;
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
            if (position == 2 && activity.savedFragment != null) {
                activity.savedFragment.getVIDFiles();
            }
        }

        public void onPageScrollStateChanged(int state) {
        }
    }
}
