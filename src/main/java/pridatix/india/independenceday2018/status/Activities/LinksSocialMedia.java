/*
 * Takes a video link for a platform named by the "type" extra, checks it, and sends it to
 * UtilsDataVID.checkVideoLink. The result comes back through VideoLinksCallback. That callback
 * dedupes the links, caches them in WebBrowser.videoLinksByUrl under the entered url, and hands
 * them to the app's ad flow with an AdStatusDispatcher. onCreate sets up views, platform branding
 * and banner ads from stored ad ids. The url field is shared: the download click writes it and the
 * callback later reads it as the cache key. Back presses either finish directly or go through the
 * ad flow, depending on the "is_backpress_ads" preference.
 */
package pridatix.india.independenceday2018.status.Activities;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pridatix.india.independenceday2018.status.Interfaces.API_Data_Videos;
import pridatix.india.independenceday2018.status.MainVIDApp;
import pridatix.india.independenceday2018.status.Models.UrlDataModel;
import pridatix.india.independenceday2018.status.R;
import pridatix.india.independenceday2018.status.Utils.UtilsDataVID;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LinksSocialMedia extends AllActivityParentClass implements View.OnClickListener {
    /**
     * This value serves two roles: it is the flag passed to showBannerAds, and it is the callback
     * type that means the link check failed.
     */
    public static final int DEFAULT_FLAG = 0;
    public ImageView backButton;
    public TextInputEditText linkInput;
    public RelativeLayout  pasteButton, downloadButton, howToLayout, processUrlLayout;
    public LinearLayout sponsorLayout;
    public ClipboardManager clipboard;
    public ImageView sponsorImage, firstAdImage, secondAdImage;
    public TextView platformName, error;
    /**
     * platform keeps "" when the intent has no extras, so the branding checks fall through to the
     * generic branch.
     */
    public String platform = "";
    public String otherLink = "";
    /**
     * Rewritten on every download tap. The callback reads it later as the cache key, so it holds
     * the most recently submitted link.
     */
    public String url = "";
    public SharedPreferences prefs;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_social_media);

        getWindow().setStatusBarColor(Color.parseColor("#E1E1E1"));
        getWindow().setNavigationBarColor(Color.parseColor("#F7F7F7"));

        backButton = findViewById(R.id.back);
        linkInput = findViewById(R.id.linkSpace);
        pasteButton = findViewById(R.id.paste);
        downloadButton = findViewById(R.id.downloadRl);
        sponsorLayout = findViewById(R.id.sponsor);
        platformName = findViewById(R.id.socialMediaName);
        sponsorImage = findViewById(R.id.sponsorImg);
        howToLayout = findViewById(R.id.howTo);
        error = findViewById(R.id.error);
        processUrlLayout = findViewById(R.id.processUrl);
        firstAdImage = findViewById(R.id.img1);
        secondAdImage = findViewById(R.id.img2);
        sponsorLayout.setOnClickListener(this);
        pasteButton.setOnClickListener(this);

        Bundle data = getIntent().getExtras();
        if(data!=null){
            platform = data.getString("type");
            // The null check keeps otherLink as "" when the extra is absent, so the isEmpty test
            // below is skipped without error.
            if(data.getString("other_link") != null)
            otherLink = data.getString("other_link");

            if(!otherLink.isEmpty()){
                linkInput.setText(otherLink);
                linkInput.setSelection(0);
                // When a link arrives prefilled, the download button animates to draw attention,
                // since the user only needs to tap it.
                downloadButton.startAnimation(AnimationUtils.loadAnimation(LinksSocialMedia.this, R.anim.down_btn_anim));
            }
        }

        // Facebook and Instagram, matched in any letter case, show the how-to panel, a sponsor
        // tile with the platform icon and two sample images loaded by Glide. Any other type gets
        // the generic " URL " label with both panels hidden.
        if(platform.equalsIgnoreCase("Facebook")) {
            howToLayout.setVisibility(View.VISIBLE);
            platformName.setText("Facebook");
            sponsorLayout.setVisibility(View.VISIBLE);
            sponsorImage.setImageResource(R.drawable.facebook_ic);
            Glide.with(this).load(R.drawable.face1_img).into(firstAdImage);
            Glide.with(this).load(R.drawable.face2_img).into(secondAdImage);
        }
        else if(platform.equalsIgnoreCase("Instagram")) {
            howToLayout.setVisibility(View.VISIBLE);
            platformName.setText("Instagram");
            sponsorLayout.setVisibility(View.VISIBLE);
            sponsorImage.setImageResource(R.drawable.instagram_img);

            Glide.with(this).load(R.drawable.insta1_ss).into(firstAdImage);
            Glide.with(this).load(R.drawable.insta2_ss).into(secondAdImage);
        }
        else {
            howToLayout.setVisibility(View.GONE);
            platformName.setText(" URL ");
            sponsorLayout.setVisibility(View.GONE);
        }

        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {onBackPressed();
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order. An empty input shows a toast and stops. An invalid URL
                // only shows a toast. A URL flagged by IsNonVideoURL or isNoValidUrl opens the
                // not-supported dialog. Only a link that passes all three reaches the network
                // check and the request. Input of spaces trims to "" and takes the first branch.
                if (linkInput.getText() != null) {
                    url = linkInput.getText().toString().trim();
                    UtilsDataVID.hideOnScreenKeyboard(LinksSocialMedia.this);
                    if (url.isEmpty()) {
                        UtilsDataVID.showOwnToastMsg("Paste link to download video", LinksSocialMedia.this, true);
                        return;
                    } else if (!UtilsDataVID.IsValidUrl(url)) {
                        UtilsDataVID.showOwnToastMsg("Please Enter valid URL", LinksSocialMedia.this, true);
                    }
                    else if (UtilsDataVID.IsNonVideoURL(url) || UtilsDataVID.isNoValidUrl(url)) {
                        Dialog dialog = new Dialog(LinksSocialMedia.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.yt_video_not_supported);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setCancelable(true);
                        TextView gotIt = dialog.findViewById(R.id.gotIt);
                        gotIt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                        Window window = dialog.getWindow();
                        // The dialog is sized after show() so it spans the full width while its
                        // height wraps its content.
                        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    else {

                        if(!UtilsDataVID.isNetworkAvailable(LinksSocialMedia.this)) {
                        UtilsDataVID.showOwnToastMsg("No Internet", LinksSocialMedia.this, true);
                        return;
                        }
                        // The progress view appears and any old error is hidden. The callback
                        // hides the progress view again once it is done.
                        processUrlLayout.setVisibility(View.VISIBLE);
                        error.setVisibility(View.GONE);
                        UtilsDataVID.checkVideoLink(LinksSocialMedia.this, url, "", "from_paste", new VideoLinksCallback(LinksSocialMedia.this));
                    }
                }}

        });

        prefs = PreferenceManager.getDefaultSharedPreferences(MainVIDApp.getInstance());
        // Ad unit ids come from default shared preferences, and an empty string is used when none
        // is stored.
        String banAddress = prefs.getString("banner_id_app", "");
        String natAddress = prefs.getString("native_id_app", "");
        showBannerAds(banAddress, natAddress, DEFAULT_FLAG);

        MainVIDApp.getInstance().LoadAdsOverTheApp(this);

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 8845 triggers the rate dialog, tagged "from_paste".
        if(requestCode == 8845)
        {
            UtilsDataVID.showRateAppDialog(LinksSocialMedia.this, false, "from_paste");
        }
    }

    @Override
    public void onBackPressed() {
        // When "is_backpress_ads" is 0 or unset, the screen finishes at once. Any other value
        // routes the exit through the app's ad flow with an AdStatusRunner in mode 2.
        if(prefs.getInt("is_backpress_ads", 0) == 0)
            finish();
        else {
            MainVIDApp.getInstance().ShowOwnAdsOnApp(this, new AdStatusRunner(this, 2));
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.paste) {
            if (clipboard != null && clipboard.hasPrimaryClip() && clipboard.getPrimaryClip() != null) {
                if (clipboard.getPrimaryClip().getItemCount() > 0) {
                    // Only the first clip item is used. coerceToText turns non-text items, such as
                    // a URI, into text before the field is filled.
                    ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                    if (item != null) {
                        CharSequence text = item.coerceToText(this);
                        linkInput.setText(text.toString());
                        linkInput.requestFocus();

                    }
                }
            }
        }else if(v.getId() == R.id.sponsor) {
            if(platform.equalsIgnoreCase("Instagram")) {
                try {

                    // getLaunchIntentForPackage returns null for a package that is not installed,
                    // and starting a null intent throws. The catch then tries the lite app, and if
                    // that also fails, shows a toast.
                    Intent intent = getPackageManager().getLaunchIntentForPackage("com.instagram.android");
                    startActivity(intent);

                }catch (Exception e) {
                    try {
                        Intent intent = getPackageManager().getLaunchIntentForPackage("com.instagram.lite");
                        startActivity(intent);
                    } catch (Exception ex) {
                        UtilsDataVID.showOwnToastMsg("Instagram App is not installed", LinksSocialMedia.this, false);
                    }
                }
            }else if(platform.equalsIgnoreCase("Facebook")) {
                try {
                    Intent intent = getPackageManager().getLaunchIntentForPackage("com.facebook.katana");
                    startActivity(intent);
                }catch (Exception e) {
                    try {
                        Intent intent = getPackageManager().getLaunchIntentForPackage("com.facebook.lite");
                        startActivity(intent);
                    } catch (Exception ex) {
                        UtilsDataVID.showOwnToastMsg("Facebook App is not installed", LinksSocialMedia.this, false);
                    }
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        // Before super.onDestroy, the banner is released and the pending request is cancelled
        // through UtilsDataVID.
        destActivityBannerAD();
        UtilsDataVID.cancelUtilRetrofitCall();
        super.onDestroy();
    }

    /**
     * Answer of checkVideoLink for the entered link: caches the links and opens the quality
     * screen through the ad gate, or shows the error.
     */
    public final class VideoLinksCallback implements API_Data_Videos {
        /**
         * Stored, but the methods below use the outer activity's fields and methods directly.
         */
        public final LinksSocialMedia media;

        public VideoLinksCallback(LinksSocialMedia media) {
            this.media = media;
        }

        @Override
        public void onParseResponse(int types, UrlDataModel urlDataModel, ArrayList<UrlDataModel.VideoDataLinks> listItems, String eventNew) {
            // types 0 means the check failed, 1 delivers a full model to filter, and 2 delivers a
            // ready list of links.
            if(types == DEFAULT_FLAG) {
                error.setVisibility(View.VISIBLE);
            }else if (types == 1){
                if(urlDataModel != null) {
                    List<UrlDataModel.VideoDataLinks> list = urlDataModel.getLinksLists();
                    ArrayList<Integer> res = new ArrayList<>();
                    CopyOnWriteArrayList<UrlDataModel.VideoDataLinks> sendMap = new CopyOnWriteArrayList<>();
                    if (list != null && list.size() > 0) {
                        // Keeps one link per non-zero height; zero-height links are always kept
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getVideoLinkHeight() != 0) {
                                if (res.contains(list.get(i).getVideoLinkHeight())) {
                                    continue;
                                }
                                res.add(list.get(i).getVideoLinkHeight());
                            }
                            // Each kept link goes in at index 0, which reverses the order. For
                            // heights [720, 480, 720, 0, 0] the result is [0, 0, 480, 720]: the
                            // second 720 is skipped and both zeros are kept.
                            sendMap.add(0, list.get(i));
                        }
                        if(sendMap.size() > 0) {
                            // Caches the filtered links under the submitted url, then passes them
                            // to the ad flow with mode 0.
                            WebBrowser.videoLinksByUrl.put(url, sendMap);
                            MainVIDApp.getInstance().ShowOwnAdsOnApp(LinksSocialMedia.this, new AdStatusDispatcher(this, sendMap, 0));
                        }else {
                            error.setVisibility(View.VISIBLE);
                        }
                    } else {
                        error.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    error.setVisibility(View.VISIBLE);
                }
            } else  if(types == 2){
                if(listItems != null && listItems.size() > 0) {
                    // Type 2 results are cached as given, with no dedupe or reordering, and the ad
                    // flow gets the original listItems with mode 1.
                    CopyOnWriteArrayList<UrlDataModel.VideoDataLinks> sendMap = new CopyOnWriteArrayList<>(listItems);
                    WebBrowser.videoLinksByUrl.put(url, sendMap);
                    MainVIDApp.getInstance().ShowOwnAdsOnApp(LinksSocialMedia.this, new AdStatusDispatcher(this, listItems, 1));
                }else {
                    error.setVisibility(View.VISIBLE);
                }
            }

            // The progress view is hidden after every response type, unless the activity is
            // already finishing.
            if(!isFinishing()) {
                processUrlLayout.setVisibility(View.GONE);
            }
        }
    }
}
