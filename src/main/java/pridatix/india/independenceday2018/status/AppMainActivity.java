/*
 * Home screen that takes a video link, checks it, and shows native ads in a home holder view and
 * in an exit sheet. A link comes from the text field, from the launching intent's "other_link"
 * extra, or from a clipboard scan that onResume runs at most once per ten seconds. A pasted link
 * is validated and passed to UtilsDataVID.checkVideoLink, whose LinkCheckResult callback drops
 * repeated qualities and caches the list in WebBrowser.videoLinksByUrl under inputLink. Ad
 * behaviour comes from default shared preferences. refreshAdHolder, DashNativeAd and the exit
 * dialog share the adShown flag and the adHolder view.
 */
package pridatix.india.independenceday2018.status;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import pridatix.india.independenceday2018.status.Activities.AppSettings;
import pridatix.india.independenceday2018.status.Activities.HowToDownloadVideos;
import pridatix.india.independenceday2018.status.Activities.VideoDownload;
import pridatix.india.independenceday2018.status.Activities.WebBrowser;
import pridatix.india.independenceday2018.status.Interfaces.API_Data_Videos;
import pridatix.india.independenceday2018.status.Models.UrlDataModel;
import pridatix.india.independenceday2018.status.Utils.UtilsDataVID;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import permissions.PermissionResultHandler;
import app.ui.AnimateAndResetListener;
import app.ui.DismissDialogListener;
import app.ui.MultiActionClickListener;
import app.ui.NativeAdListener;
import app.ui.NotificationSettingsListener;

/**
 * Serves as the click listener for every view wired in onCreate, and onClick routes each tap by
 * view id.
 */
public class AppMainActivity extends AppCompatActivity implements View.OnClickListener {

    public RelativeLayout homeLayout, browseLayout, downloadCard, downloadButton, pasteLayout, processLayout;
    public LinearLayout whatsappLayout, facebookLayout, instagramLayout, howToDownloadLayout;
    public ImageView settingsIcon;
    /**
     * inputLink is the trimmed field text at download time and also the cache key for its results;
     * otherLink holds the intent extra; clipboardLink holds a newly found clipboard URL, or ""
     * when none.
     */
    public String inputLink = "", otherLink = "", clipboardLink = "";
    /**
     * Time in milliseconds of the last clipboard scan; 0 means no scan yet, which onResume treats
     * as due.
     */
    public long lastClipCheck = 0;
    /**
     * Stays true until the first onResume, the only scan that may offer otherLink.
     */
    public boolean firstResume = true;
    public TextView centerText;

    public TextView errorText;
    public TextInputEditText linkInput;

    public ClipboardManager clipboard;
    public SharedPreferences prefs;

    /**
     * Destroyed in onDestroy when set.
     */
    public NativeAd exitNativeAd, bottomNativeAd;
    public View adHolder;
    /**
     * adPlacementType comes from "ad_dash_native_status": 1, 2 or 3 pick an ad id and placeholder
     * height, and any other value hides the holder. bottomShowAds comes from "bottom_show_ads",
     * and 1 sends the two bottom tabs through ShowOwnAdsOnApp.
     */
    public int adPlacementType, bottomShowAds;
    /**
     * With a timed ad, a new load is allowed only after more than this many seconds: at 91 s it
     * may reload, at 90 s it may not.
     */
    public int adRefreshSeconds = 90;
    public long adTimestamp = 0;
    public long lastBackPress = 0;
    /**
     * adShown turns true when refreshAdHolder starts a load and false when DashNativeAd's load
     * fails. While it is true, refreshAdHolder only shows the holder.
     */
    public boolean adShown = false, adTimed = false;
    /**
     * When false, refreshAdHolder keeps the holder visible and never starts a load.
     */
    public boolean adTimerEnabled = true;

    // Register the permissions launcher
    public final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    PermissionResultHandler.INSTANCE
            );

    /**
     * With an exit ad id configured, back opens a bottom sheet that loads that ad; otherwise a
     * second press within 2 seconds closes the app.
     */
    @Override
    public void onBackPressed() {
        try {
            if (!this.isFinishing()) {

                // An empty default means no exit ad is configured, which leads to the press-again
                // branch.
                String nativeId = prefs.getString("exit_app_native_id", "");

                if (!nativeId.isEmpty()) {

                    // Hides the home ad while the sheet is up; ExitDialogDismissListener brings it
                    // back on dismiss unless keepButtonClicked is set.
                    if (!this.isFinishing() && adHolder != null)
                        adHolder.setVisibility(View.GONE);

                    BottomSheetDialog exitDialog = new BottomSheetDialog(this);
                    exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    // A one-element array lets the exit button listener and the dismiss listener
                    // share one mutable flag, because both get the same array.
                    boolean[] keepButtonClicked = {false};
                    exitDialog.setContentView(R.layout.ad_dialog_center);
                    // requireNonNull throws if the dialog has no window; the catch below then logs
                    // it and the press does nothing.
                    Objects.requireNonNull(exitDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    exitDialog.setCanceledOnTouchOutside(true);
                    exitDialog.setCancelable(true);

                    TextView exitButton = exitDialog.findViewById(R.id.btnExit);
                    AdLoader.Builder exitAdBuilder = new AdLoader.Builder(this, nativeId);
                    // The loaded native ad goes to AdEventDispatcher together with this sheet and
                    // mode 2.
                    exitAdBuilder.forNativeAd(new AdEventDispatcher(this, exitDialog, 2));
                    // ExitAdListener ignores load failures, so the sheet stays open with only its
                    // exit button.
                    AdLoader adLoader = exitAdBuilder.withAdListener(new ExitAdListener()).build();
                    adLoader.loadAd(new AdRequest.Builder().build());

                    exitButton.setOnClickListener(new MultiActionClickListener(this, exitDialog, keepButtonClicked, 0));

                    exitDialog.setOnDismissListener(new ExitDialogDismissListener(this, keepButtonClicked));

                    exitDialog.show();
                    // The window is sized after show() so the sheet spans the full width.
                    exitDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                } else {
                    // The first press always passes, because lastBackPress starts at 0. A press at
                    // 1500 ms after it exits; a press at 2500 ms shows the toast again and
                    // restarts the window.
                    if (System.currentTimeMillis() - lastBackPress > 2000) {
                        String mainTxt = this.getResources().getString(R.string.press_again_to_exit);
                        UtilsDataVID.showOwnToastMsg(mainTxt, this, false);
                        lastBackPress = System.currentTimeMillis();
                    } else {
                        // Finishes this activity and the ones below it in the task that share its
                        // affinity.
                        finishAffinity();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as a missing view in the sheet layout, is only logged.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;

        if (view.getId() == R.id.downRL) {
            // With bottomShowAds == 1, navigation is handed to ShowOwnAdsOnApp with
            // NativeAdListener mode 0. Otherwise VideoDownload opens directly and this screen
            // finishes, so it is not left on the back stack.
            if (bottomShowAds == 1) {
                MainVIDApp.getInstance().
                        ShowOwnAdsOnApp(this, new NativeAdListener(this, 0));
            } else {
                intent = new Intent(AppMainActivity.this, VideoDownload.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }

        } else if (view.getId() == R.id.browseRL) {
            // Same pattern as the download tab, with mode 1 and WebBrowser.
            if (bottomShowAds == 1) {
                MainVIDApp.getInstance().
                        ShowOwnAdsOnApp(this, new NativeAdListener(this, 1));
            } else {
                intent = new Intent(AppMainActivity.this, WebBrowser.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }

        } else if (view.getId() == R.id.tvtv) {
            // This view always opens WebBrowser, whatever bottomShowAds holds.
            MainVIDApp.getInstance().ClickCenterVoid();
            intent = new Intent(AppMainActivity.this, WebBrowser.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();

        } else if (view.getId() == R.id.settings) {
            // Settings and the how-to screen open without finish(), so back returns here.
            intent = new Intent(AppMainActivity.this, AppSettings.class);
            startActivity(intent);

        } else if (view.getId() == R.id.whatsappLL) {
            // The three app tiles differ only in the mode number (2, 3, 4) that NativeAdListener
            // receives.
            MainVIDApp.getInstance().
                    ShowOwnAdsOnApp(this, new NativeAdListener(this, 2));

        } else if (view.getId() == R.id.facebookLL) {
            MainVIDApp.getInstance().
                    ShowOwnAdsOnApp(this, new NativeAdListener(this, 3));

        } else if (view.getId() == R.id.instagramLL) {
            MainVIDApp.getInstance().
                    ShowOwnAdsOnApp(this, new NativeAdListener(this, 4));

        } else if (view.getId() == R.id.paste) {
            // Replaces the field text with the first clip item. The text is not validated until
            // download is tapped.
            if (clipboard != null && clipboard.hasPrimaryClip()) {

                if (clipboard.getPrimaryClip() != null && clipboard.getPrimaryClip().getItemCount() > 0) {
                    ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                    if (item != null) {
                        // coerceToText also turns non-text items, such as URIs, into a string.
                        String pasteData = item.coerceToText(this).toString();
                        linkInput.setText(pasteData);
                        linkInput.requestFocus();
                    }
                }
            }

        } else if (view.getId() == R.id.downloadRl) {

            // The checks run in order: empty text, then URL format, then unsupported-site rules,
            // then network. Only the last step shows progress and starts the network check.
            if (linkInput.getText() != null) {
                inputLink = linkInput.getText().toString().trim();
                UtilsDataVID.hideOnScreenKeyboard(this);

                if (inputLink.isEmpty()) {
                    UtilsDataVID.showOwnToastMsg("Paste link to download video", this, true);

                } else {

                    if (UtilsDataVID.IsValidUrl(inputLink)) {

                        // URLs flagged by either rule get the "not supported" dialog and never
                        // reach the network check.
                        if (UtilsDataVID.IsNonVideoURL(inputLink) || UtilsDataVID.isNoValidUrl(inputLink)) {
                            Dialog videoNotSupportedDialog = new Dialog(this);
                            videoNotSupportedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            videoNotSupportedDialog.setContentView(R.layout.yt_video_not_supported);
                            Objects.requireNonNull(videoNotSupportedDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            videoNotSupportedDialog.setCanceledOnTouchOutside(true);
                            videoNotSupportedDialog.setCancelable(true);

                            TextView gotIt = videoNotSupportedDialog.findViewById(R.id.gotIt);
                            gotIt.setOnClickListener(new DismissDialogListener(videoNotSupportedDialog, 1));

                            videoNotSupportedDialog.show();
                            videoNotSupportedDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        } else {
                            if (UtilsDataVID.isNetworkAvailable(this)) {

                                // The progress view stays up until LinkCheckResult hides it after
                                // any result mode.
                                processLayout.setVisibility(View.VISIBLE);
                                errorText.setVisibility(View.GONE);

                                // The result arrives in LinkCheckResult.onParseResponse, which
                                // reads inputLink as it is then.
                                UtilsDataVID.checkVideoLink(this, inputLink, "", "from_paste",
                                        new LinkCheckResult(this)
                                );
                            } else {
                                UtilsDataVID.showOwnToastMsg("No Internet", this, true);
                            }
                        }
                    } else {
                        UtilsDataVID.showOwnToastMsg("Please Enter valid URL", this, true);
                    }

                }
            }
        } else if (view.getId() == R.id.htd) {
            intent = new Intent(AppMainActivity.this, HowToDownloadVideos.class);
            startActivity(intent);
        }
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_act);

        homeLayout = findViewById(R.id.homeRL);
        browseLayout = findViewById(R.id.browseRL);
        downloadCard = findViewById(R.id.downRL);
        settingsIcon = findViewById(R.id.settings);
        whatsappLayout = findViewById(R.id.whatsappLL);
        facebookLayout = findViewById(R.id.facebookLL);
        instagramLayout = findViewById(R.id.instagramLL);
        downloadButton = findViewById(R.id.downloadRl);
        pasteLayout = findViewById(R.id.paste);
        linkInput = findViewById(R.id.linkSpace);
        errorText = findViewById(R.id.error);
        processLayout = findViewById(R.id.processUrl);
        centerText = findViewById(R.id.tvtv);
        howToDownloadLayout = findViewById(R.id.htd);
        adHolder = findViewById(R.id.ad_holder);

        homeLayout.setOnClickListener(this);
        browseLayout.setOnClickListener(this);
        downloadCard.setOnClickListener(this);
        settingsIcon.setOnClickListener(this);
        facebookLayout.setOnClickListener(this);
        instagramLayout.setOnClickListener(this);
        whatsappLayout.setOnClickListener(this);
        pasteLayout.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        howToDownloadLayout.setOnClickListener(this);
        centerText.setOnClickListener(this);

        int androidOsVer = Build.VERSION.SDK_INT;

        // Setting the status and navigation bar colours needs API 21.
        if (androidOsVer >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor("#F7F7F7"));
            getWindow().setNavigationBarColor(Color.parseColor("#F7F7F7"));
        }

        Bundle bundle = getIntent().getExtras();

        // otherLink changes only for a non-empty extra; it is offered in the link dialog on the
        // first resume.
        if (bundle != null && !bundle.isEmpty()) {
            String copiedLink = bundle.getString("other_link");
            if (copiedLink != null && !copiedLink.isEmpty()) {
                otherLink = copiedLink;
            }
        }

        clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        // Default preferences are per package, so these are the same values the rest of the app
        // reads and writes.
        prefs = PreferenceManager.getDefaultSharedPreferences(MainVIDApp.getInstance());
        adPlacementType = prefs.getInt("ad_dash_native_status", 0);
        bottomShowAds = prefs.getInt("bottom_show_ads", 0);
        // Runs after prefs and adPlacementType are set, because it depends on both.
        refreshAdHolder();

        // POST_NOTIFICATIONS is a runtime permission only from API 33.
        if (androidOsVer >= Build.VERSION_CODES.TIRAMISU) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (!notificationManager.areNotificationsEnabled()) {

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {

                    // After an earlier denial, a snackbar is shown instead of a new request, and
                    // only on every third such launch: stored counts 0 and 3 show it, while 1 and
                    // 2 do not.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                        int count = prefs.getInt("go_for_permittion", 0);

                        if (count % 3 == 0) {
                            Snackbar.make(findViewById(R.id.classMain),
                                    "Enable Notification for this app", Snackbar.LENGTH_LONG)
                                    .setAction("Open Settings", new NotificationSettingsListener(this))
                                    .show();
                        }
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("go_for_permittion", count + 1).apply();
                    } else {
                        // The permission result goes to PermissionResultHandler.INSTANCE,
                        // registered at construction.
                        permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                    }
                }
            }
        }
    }

    /**
     * Shows one found link with download and close buttons, preferring otherLink when it is
     * non-empty and falling back to clipboardLink otherwise.
     */
    public static void showLinkDialog(AppMainActivity activityReference) {
        Dialog linkDialog = new Dialog(activityReference);

        linkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        linkDialog.setContentView(R.layout.user_have_link);
        Objects.requireNonNull(linkDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        linkDialog.setCanceledOnTouchOutside(true);
        linkDialog.setCancelable(true);

        RelativeLayout download = linkDialog.findViewById(R.id.downloadRl);
        TextView clipLink = linkDialog.findViewById(R.id.linkTxt);
        ImageView closeThisDialog = linkDialog.findViewById(R.id.close);

        clipLink.setText(!activityReference.otherLink.isEmpty() ? activityReference.otherLink : activityReference.clipboardLink);
        // AnimateAndResetListener receives both the activity and this dialog.
        download.setOnClickListener(new AnimateAndResetListener(activityReference, linkDialog));
        closeThisDialog.setOnClickListener(new DismissDialogListener(linkDialog, 0));

        linkDialog.show();
        linkDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Loads a native ad for the given id into the home holder; NativeAdListener with mode 5 gets
     * the loaded ad.
     */
    public void DashNativeAd(String dashAdId) {
        // No load is started once the activity is finishing.
        if (this.isFinishing()) return;

        // prefs is fetched again if null, so the method works even when onCreate has not assigned
        // it.
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(MainVIDApp.getInstance());
        }

        if (adHolder != null) {
            adHolder.setVisibility(View.VISIBLE);
        }

        AdLoader.Builder homeBuilder = new AdLoader.Builder(this, dashAdId);

        homeBuilder.forNativeAd(new NativeAdListener(this, 5));

        AdLoader adLoader = homeBuilder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // On failure, adShown is cleared so the next refreshAdHolder may try again. A
                // failure that arrives while finishing leaves the state unchanged.
                if (!AppMainActivity.this.isFinishing()) {
                    adShown = false;
                    if (adHolder != null) {
                        adHolder.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Clears old links, then after 100 ms reads the first clip item. A valid URL that differs,
     * ignoring case, from the last one stored in "ad_copy_url" becomes clipboardLink and is saved
     * there, so the same link is not offered twice.
     */
    public final void checkClipboard(boolean resumeCall) {
        // Read before the delay, so the comparison uses the link saved by the previous scan.
        String previousLink = prefs.getString("ad_copy_url", "");
        // Cleared up front so a stale link from an earlier scan can't reopen the dialog. The intent
        // link is offered on the first resume only, so later scans drop it.
        clipboardLink = "";
        if (!resumeCall) otherLink = "";
        // The scan time is recorded when the scan is scheduled, not when it runs.
        lastClipCheck = System.currentTimeMillis();

        // Runs on the UI thread through the view after a short delay; on newer Android the
        // clipboard can be read only while the app has input focus.
        downloadCard.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (clipboard != null && clipboard.getPrimaryClip() != null &&
                        clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemCount() > 0) {

                    ClipData.Item inMemoryLink = clipboard.getPrimaryClip().getItemAt(0);
                    if (inMemoryLink != null) {
                        String linkOnClipboard = inMemoryLink.coerceToText(AppMainActivity.this).toString().trim();

                        if (!linkOnClipboard.isEmpty() && UtilsDataVID.IsValidUrl(linkOnClipboard)) {
                            if (previousLink == null || previousLink.isEmpty() || !previousLink.equalsIgnoreCase(linkOnClipboard)) {
                                clipboardLink = linkOnClipboard;
                                prefs.edit().putString("ad_copy_url", clipboardLink).apply();
                            }
                        }
                    }
                }

                // On the first resume either link opens the dialog; later scans already cleared
                // otherLink, so only a new clipboard link counts.
                boolean newLink = resumeCall
                        ? !otherLink.isEmpty() || !clipboardLink.isEmpty()
                        : !clipboardLink.isEmpty();

                if (newLink) showLinkDialog(AppMainActivity.this);

            }
        }, 100);


    }

    /**
     * Decides whether the home ad holder is hidden, kept as it is, or given a new load, based on
     * adPlacementType and the ad flags.
     */
    public final void refreshAdHolder() {
        if (this.isFinishing()) return;

        if (adPlacementType != 0) {
            // The placeholder is resized for each placement type before the load.
            TextView placeholderText = findViewById(R.id.place_txt);

            // A timed ad still counts as fresh until adRefreshSeconds have passed
            boolean adTimerExpired = true;
            // When not timed, or with no timestamp, the timer counts as expired. A timestamp 100 s
            // old against 90 allows a load; one 60 s old keeps the current ad.
            if (adTimed && adTimestamp != 0) {
                long elapsedSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - adTimestamp);
                adTimerExpired = elapsedSeconds > adRefreshSeconds;
            }
            // A load is already running or done, so the holder is only made visible.
            if (adShown) {
                if (adHolder == null) return;
                adHolder.setVisibility(View.VISIBLE);
                return;
            }

            if (!adTimerEnabled || !adTimerExpired) {
                if (adHolder == null) return;
                adHolder.setVisibility(View.VISIBLE);
                return;
            }

            // Set before the load starts, so repeated calls such as each exit-sheet dismissal do
            // not start a second load.
            adShown = true;

            if (adHolder != null) {
                adHolder.setVisibility(View.VISIBLE);
            }

            // Type 1 uses "home_id_native" at 75sdp; types 2 and 3 both use "home_id_native_big",
            // at 180sdp and 210sdp.
            if (adPlacementType == 1) {
                int h75 = (int) this.getResources().getDimension(R.dimen._75sdp);
                placeholderText.getLayoutParams().height = h75;
                placeholderText.requestLayout();
                String dashAdId = prefs.getString("home_id_native", "");
                if (!dashAdId.isEmpty()) {
                    DashNativeAd(dashAdId);
                } else {
                    if (adHolder == null) return;
                    adHolder.setVisibility(View.GONE);
                }
            } else if (adPlacementType == 2) {
                int h180 = (int) this.getResources().getDimension(R.dimen._180sdp);
                placeholderText.getLayoutParams().height = h180;
                placeholderText.requestLayout();
                String dashAdId = prefs.getString("home_id_native_big", "");
                if (!dashAdId.isEmpty()) {
                    DashNativeAd(dashAdId);
                } else {
                    if (adHolder == null) return;
                    adHolder.setVisibility(View.GONE);
                }
            } else if (adPlacementType == 3) {
                int h210 = (int) this.getResources().getDimension(R.dimen._210sdp);
                placeholderText.getLayoutParams().height = h210;
                placeholderText.requestLayout();
                String dashAdId = prefs.getString("home_id_native_big", "");
                if (!dashAdId.isEmpty()) {
                    DashNativeAd(dashAdId);
                } else {
                    if (adHolder == null) return;
                    adHolder.setVisibility(View.GONE);
                }
            } else {
                // Placement values other than 1 to 3 hide the holder.
                if (adHolder == null) return;
                adHolder.setVisibility(View.GONE);
            }
        } else {
            if (adHolder == null) return;
            adHolder.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onDestroy() {

        // Native ads are released before super.onDestroy().
        if (bottomNativeAd != null) {
            bottomNativeAd.destroy();
        }
        if (exitNativeAd != null) {
            exitNativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The first resume scans with resumeCall true. Later resumes scan only after more than 10
        // s: a return after 8 s skips the scan, one after 11 s runs it.
        if (firstResume) {
            firstResume = false;
            checkClipboard(true);
        } else {
            if (lastClipCheck == 0 || (TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - lastClipCheck) > 10))
                checkClipboard(false);
        }
    }

    /**
     * Callback for checkVideoLink. Mode 0 is an error, mode 1 carries a model whose links are
     * de-duplicated, and mode 2 carries a ready list. Cached results are keyed by
     * activity.inputLink.
     */
    static class LinkCheckResult implements API_Data_Videos {

        public final AppMainActivity activity;

        public LinkCheckResult(AppMainActivity appMainActivity) {
            this.activity = appMainActivity;
        }

        @Override
        public void onParseResponse(int mode, @Nullable UrlDataModel model, @Nullable ArrayList<UrlDataModel.VideoDataLinks> linkList, @Nullable String otherData) {

            switch (mode) {
                case 0:
                    activity.errorText.setVisibility(View.VISIBLE);

                    break;
                case 1:
                    if (model != null) {
                        // Keeps the first link of each non-zero height and every height-0 link,
                        // inserting at index 0, which reverses the order: heights 360, 720, 360, 0
                        // give the list 0, 720, 360.
                        List<UrlDataModel.VideoDataLinks> videoLinksLists = model.getLinksLists();
                        ArrayList<Integer> qualityCheck = new ArrayList<>();
                        CopyOnWriteArrayList<UrlDataModel.VideoDataLinks> dataLinks = new CopyOnWriteArrayList<>();
                        if (videoLinksLists != null && videoLinksLists.size() > 0) {

                            for (int g = 0; g < videoLinksLists.size(); g++) {

                                if (videoLinksLists.get(g).getVideoLinkHeight() != 0) {
                                    if (!qualityCheck.contains(videoLinksLists.get(g).getVideoLinkHeight())) {
                                        qualityCheck.add(videoLinksLists.get(g).getVideoLinkHeight());
                                    } else {
                                        continue;
                                    }
                                }
                                dataLinks.add(0, videoLinksLists.get(g));
                            }
                            if (dataLinks.size() > 0) {
                                WebBrowser.videoLinksByUrl.put(activity.inputLink, dataLinks);
                                // AdEventDispatcher receives the filtered list with mode 0.
                                MainVIDApp.getInstance().ShowOwnAdsOnApp(activity, new AdEventDispatcher(this, dataLinks, 0));

                            } else {
                                activity.errorText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            activity.errorText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        activity.errorText.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    if (linkList != null && linkList.size() > 0) {
                        // The list is cached as received, without the height filter, and the
                        // dispatcher gets mode 1.
                        CopyOnWriteArrayList<UrlDataModel.VideoDataLinks> finalList = new CopyOnWriteArrayList<>(linkList);
                        WebBrowser.videoLinksByUrl.put(activity.inputLink, finalList);
                        MainVIDApp.getInstance().ShowOwnAdsOnApp(activity, new AdEventDispatcher(this, linkList, 1));
                    } else {
                        activity.errorText.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            // Runs after every mode; a mode other than 0 to 2 hides progress without showing the
            // error.
            if (!activity.isFinishing()) activity.processLayout.setVisibility(View.GONE);


        }

    }

    /**
     * Load failures for the exit-sheet ad are ignored, so the sheet still works without an ad.
     */
    static class ExitAdListener extends AdListener {
        public ExitAdListener() {}

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            // OnBackPressed -> Exit Dialog -> Fail to load native
        }
    }

    /**
     * When the exit sheet closes without the keep flag set, refreshAdHolder restores the home ad
     * that onBackPressed hid.
     */
    static class ExitDialogDismissListener implements DialogInterface.OnDismissListener {

        public final AppMainActivity activity;
        public final boolean[] keepButtonClicked;

        public ExitDialogDismissListener(AppMainActivity appMainActivity, boolean[] keepButtonClicked) {
            this.activity = appMainActivity;
            this.keepButtonClicked = keepButtonClicked;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (!this.keepButtonClicked[0]) {
                this.activity.refreshAdHolder();
            }
        }
    }
}
