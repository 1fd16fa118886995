package pridatix.india.independenceday2018.status.Activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.gun0912.tedpermission.PermissionListener;

import app.callbacks.BrowserDownloadListener;
import app.callbacks.BrowserNavigationTask;
import app.callbacks.DeferredTask;
import app.callbacks.DialogButtonListener;
import app.callbacks.LinkLongPressListener;
import app.callbacks.UrlBarKeyListener;
import app.callbacks.UrlSuggestionClickListener;

import pridatix.india.independenceday2018.status.MainVIDApp;
import pridatix.india.independenceday2018.status.Managers.PumpAllVIDData;
import pridatix.india.independenceday2018.status.Models.UrlDataModel;
import pridatix.india.independenceday2018.status.R;
import pridatix.india.independenceday2018.status.Utils.UtilsDataVID;
import pridatix.india.independenceday2018.status.Utils.VIDDownAllDataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * In-app web browser with tabs. It records visited pages in the history, bookmarks the current
 * page, downloads files a page offers, and hands a video page or a copied link to
 * VideoFileQuality.
 */
public class WebBrowser extends AppCompatActivity implements View.OnClickListener {

    /**
     * Parsed video links per input URL. The link checkers fill it and VideoFileQuality reads it,
     * so a link found once is not fetched again.
     */
    public static final Map<String, CopyOnWriteArrayList<UrlDataModel.VideoDataLinks>> videoLinksByUrl = new HashMap<>();

    /**
     * Writes history rows off the UI thread, one at a time.
     */
    public static final ExecutorService historyExecutor = Executors.newSingleThreadExecutor();

    /**
     * Non-URL input is searched here, with the text URL-encoded after "q=".
     */
    public static final String SEARCH_URL = "https://www.google.com/search?q=";
    public static final String BLANK_PAGE = "about:blank";

    // Menu codes sent by DialogButtonListener for entries 0, 1, 2, 3 and 5.
    public static final int OPTION_BOOKMARKS = 11;
    public static final int OPTION_HISTORY = 22;
    public static final int OPTION_ADD_BOOKMARK = 707;
    public static final int OPTION_NEW_TAB = 44;
    public static final int OPTION_SHARE = 403;

    public android.app.Dialog menuDialog;
    public AutoCompleteTextView urlInput;
    /**
     * The same view as urlInput: the one bar takes both addresses and search text.
     */
    public EditText searchInput;
    public View homeLayout;
    public View webLayout;
    public FrameLayout webContainer;
    public ProgressBar progressBar;
    public ImageView downloadButton;
    public TextView tabCount;
    public String currentUrl = BLANK_PAGE;
    public String downloadUrl;
    public String downloadFileName;
    public PermissionListener permissionListener;
    public VIDDownAllDataManager dataManager;
    public AutoCompleteAdapter suggestionAdapter;
    public ClipboardChangeListener clipboardListener;
    public SharedPreferences prefs;
    public final List<BrowserTab> tabs = new ArrayList<>();
    public int currentIndex = -1;

    /**
     * One tab: its WebView and the URL, title and icon of the page it shows.
     */
    public static class BrowserTab {
        public final WebView webView;
        public String url = BLANK_PAGE;
        public String title = "";
        public Bitmap icon;

        public BrowserTab(WebView webView) {
            this.webView = webView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browser);
        getWindow().setStatusBarColor(Color.parseColor("#E1E1E1"));
        getWindow().setNavigationBarColor(Color.parseColor("#F7F7F7"));
        prefs = PreferenceManager.getDefaultSharedPreferences(MainVIDApp.getInstance());
        dataManager = VIDDownAllDataManager.getInstance(this);

        urlInput = findViewById(R.id.urlInput);
        searchInput = urlInput;
        homeLayout = findViewById(R.id.homeLayout);
        webLayout = findViewById(R.id.webLayout);
        webContainer = findViewById(R.id.webContainer);
        progressBar = findViewById(R.id.progressBar);
        downloadButton = findViewById(R.id.downloadBtn);
        tabCount = findViewById(R.id.tabCount);

        urlInput.setOnKeyListener(new UrlBarKeyListener(this));
        urlInput.setOnItemClickListener(new UrlSuggestionClickListener(this));
        suggestionAdapter = new AutoCompleteAdapter(this, dataManager, new SearchCommitHandler(this, 0));
        urlInput.setAdapter(suggestionAdapter);

        downloadButton.setOnClickListener(new DownloadClickListener());
        tabCount.setOnClickListener(this);
        findViewById(R.id.menuBtn).setOnClickListener(this);
        findViewById(R.id.homeRL).setOnClickListener(this);
        findViewById(R.id.downRL).setOnClickListener(this);

        // Entry i of the menu sends action i; the order must match DialogButtonListener.
        menuDialog = new BottomSheetDialog(this, R.style.CustomBSheetTheme);
        menuDialog.setContentView(R.layout.browser_menu_dialog);
        int[] menuEntries = {R.id.menuBookmarks, R.id.menuHistory, R.id.menuAddBookmark, R.id.menuNewTab, R.id.menuHowTo, R.id.menuShare};
        for (int i = 0; i < menuEntries.length; i++) {
            menuDialog.findViewById(menuEntries[i]).setOnClickListener(new DialogButtonListener(this, i));
        }

        permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                startDownload();
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                UtilsDataVID.showOwnToastMsg(getResources().getString(R.string.Storage_Permission_deny), WebBrowser.this, true);
            }
        };
        clipboardListener = new ClipboardChangeListener();

        openInNewTab(BLANK_PAGE);
        MainVIDApp.getInstance().LoadAdsOverTheApp(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // bottom_show_ads 1 sends the bottom bar through the interstitial first.
        boolean throughAd = prefs.getInt("bottom_show_ads", 0) == 1;
        if (id == R.id.menuBtn) {
            menuDialog.show();
        } else if (id == R.id.tabCount) {
            showTabs();
        } else if (id == R.id.homeRL) {
            if (throughAd) {
                MainVIDApp.getInstance().ShowOwnAdsOnApp(this, new SearchCommitHandler(this, 2));
            } else {
                new BrowserNavigationTask(this, 0).run();
            }
        } else if (id == R.id.downRL) {
            if (throughAd) {
                MainVIDApp.getInstance().ShowOwnAdsOnApp(this, new SearchCommitHandler(this, 1));
            } else {
                new BrowserNavigationTask(this, 1).run();
            }
        }
    }

    /**
     * Runs a menu choice: 11 bookmarks screen, 22 history screen, 707 bookmark this page, 44 new
     * tab, 403 share this page's link. The two screens answer through onActivityResult.
     */
    public void selectOption(int code) {
        switch (code) {
            case OPTION_BOOKMARKS:
                startActivityForResult(new Intent(this, StoreBookMarks.class), OPTION_BOOKMARKS);
                break;
            case OPTION_HISTORY:
                startActivityForResult(new Intent(this, WebDataHistory.class), OPTION_HISTORY);
                break;
            case OPTION_ADD_BOOKMARK: {
                BrowserTab tab = currentTab();
                if (dataManager.VerifyLinksAndAddFav(currentUrl, tab.title, tab.icon)) {
                    UtilsDataVID.showOwnToastMsg("Bookmark added", this, false);
                } else {
                    UtilsDataVID.showOwnToastMsg("Open a web page first", this, true);
                }
                break;
            }
            case OPTION_NEW_TAB:
                openInNewTab(BLANK_PAGE);
                break;
            case OPTION_SHARE: {
                if (!URLUtil.isNetworkUrl(currentUrl)) {
                    UtilsDataVID.showOwnToastMsg("Open a web page first", this, true);
                    break;
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, currentUrl);
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_url)));
                break;
            }
            default:
                break;
        }
    }

    /**
     * Loads input into webView: a web address as it is (https:// is added when no scheme is
     * given), about:blank as the start page, and any other text as a search.
     */
    public void openUrl(String input, WebView webView) {
        String url = toLoadableUrl(input);
        if (url == null) {
            return;
        }
        if (!url.equals(BLANK_PAGE)) {
            homeLayout.setVisibility(View.GONE);
            webLayout.setVisibility(View.VISIBLE);
            UtilsDataVID.hideOnScreenKeyboard(this);
        }
        webView.loadUrl(url);
    }

    /**
     * The URL openUrl loads for the typed text, or null for empty text.
     */
    public static String toLoadableUrl(String input) {
        String text = input == null ? "" : input.trim();
        if (text.isEmpty()) {
            return null;
        }
        if (text.equals(BLANK_PAGE)) {
            return text;
        }
        if (!text.contains(" ")) {
            if (URLUtil.isNetworkUrl(text)) {
                return text;
            }
            // A host name needs a dot, so single words are searched.
            if (text.contains(".") && !text.contains("://") && Patterns.WEB_URL.matcher(text).matches()) {
                return "https://" + text;
            }
        }
        return SEARCH_URL + Uri.encode(text);
    }

    public WebView getWebView() {
        return currentTab().webView;
    }

    public BrowserTab currentTab() {
        return tabs.get(currentIndex);
    }

    /**
     * Adds a tab with its own WebView, makes it the current one and loads url in it.
     */
    public void openInNewTab(String url) {
        WebView webView = new WebView(this);
        setUpWebView(webView);
        webContainer.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tabs.add(new BrowserTab(webView));
        switchToTab(tabs.size() - 1);
        openUrl(url, webView);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setUpWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        webView.setOnLongClickListener(new LinkLongPressListener(this));
        webView.setDownloadListener(new BrowserDownloadListener(this));
        webView.setWebViewClient(new BrowserClient());
        webView.setWebChromeClient(new BrowserChromeClient());
    }

    /**
     * Shows tab index and brings the bar and layouts in line with the page it holds.
     */
    public void switchToTab(int index) {
        currentIndex = index;
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).webView.setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
        BrowserTab tab = currentTab();
        currentUrl = tab.url;
        urlInput.setText(tab.url.equals(BLANK_PAGE) ? "" : tab.url, false);
        tabCount.setText(String.valueOf(tabs.size()));
        // A tab with a page hides the start page; PendingUiAction shows it again for a blank tab.
        homeLayout.setVisibility(View.GONE);
        new PendingUiAction(this, tab.url, 4).run();
    }

    /**
     * Closes the current tab and shows the one before it. The last tab is never closed.
     */
    public void closeCurrentTab() {
        if (tabs.size() < 2) {
            return;
        }
        BrowserTab tab = tabs.remove(currentIndex);
        webContainer.removeView(tab.webView);
        tab.webView.destroy();
        switchToTab(Math.max(0, currentIndex - 1));
    }

    public void showTabs() {
        String[] titles = new String[tabs.size()];
        for (int i = 0; i < tabs.size(); i++) {
            BrowserTab tab = tabs.get(i);
            titles[i] = !tab.title.isEmpty() ? tab.title : tab.url.equals(BLANK_PAGE) ? "New tab" : tab.url;
        }
        new AlertDialog.Builder(this).setTitle("Tabs").setItems(titles, (dialog, which) -> switchToTab(which))
                .setNegativeButton("Cancel", null).show();
    }

    /**
     * Queues downloadUrl in the download engine under downloadFileName, with the page's cookies
     * and the WebView's user agent.
     */
    public void startDownload() {
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", getWebView().getSettings().getUserAgentString());
        PumpAllVIDData.newRequest(downloadUrl, null, downloadFileName)
                .setHeaders(headers)
                .setCookie(CookieManager.getInstance().getCookie(downloadUrl))
                .setDownloadTaskExecutor(MainVIDApp.getInstance().downloadExecutor)
                .setRetry(3, 1000)
                .submit();
        UtilsDataVID.showOwnToastMsg("Download started: " + downloadFileName, this, false);
    }

    /**
     * Text was put into the search box by a suggestion's arrow: refresh the suggestions for it.
     */
    public void onSearchTextChanged(String text) {
        suggestionAdapter.getFilter().filter(text, urlInput);
    }

    /**
     * The current tab shows a web page: the download button appears when the site is one the
     * app can fetch videos from.
     */
    public void checkUrlFor(String url, WebView webView) {
        currentUrl = url;
        boolean supported = !UtilsDataVID.IsNonVideoURL(url) && !UtilsDataVID.isNoValidUrl(url);
        downloadButton.setVisibility(supported ? View.VISIBLE : View.GONE);
    }

    public BrowserTab tabOf(WebView webView) {
        for (BrowserTab tab : tabs) {
            if (tab.webView == webView) {
                return tab;
            }
        }
        return null;
    }

    /**
     * A tab's page changed. For the current tab the bar shows the new URL and the layouts follow.
     */
    public void onTabUrlChanged(WebView view, String url) {
        BrowserTab tab = tabOf(view);
        if (tab == null || url == null || url.equals(tab.url)) {
            return;
        }
        tab.url = url;
        // The new page sends its own icon; its title replaces the old one when it arrives.
        tab.icon = null;
        if (tab == currentTab()) {
            currentUrl = url;
            urlInput.setText(url.equals(BLANK_PAGE) ? "" : url, false);
            runOnUiThread(new PendingUiAction(this, url, 4));
        }
    }

    /**
     * Stores the tab's page in the history off the UI thread.
     */
    public void recordHistory(BrowserTab tab) {
        historyExecutor.execute(new DeferredTask(this, tab.url, tab.title, tab.icon, 0));
    }

    @Override
    public void onBackPressed() {
        WebView webView = getWebView();
        if (webView.canGoBack()) {
            webView.goBack();
        } else if (tabs.size() > 1) {
            closeCurrentTab();
        } else if (prefs.getInt("is_backpress_ads", 0) == 0) {
            new BrowserNavigationTask(this, 2).run();
        } else {
            MainVIDApp.getInstance().ShowOwnAdsOnApp(this, new SearchCommitHandler(this, 3));
        }
    }

    /**
     * The bookmarks and history screens answer with "open_url" (load in this tab) or
     * "new_open_url" (load in a new tab).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        String url = data.getStringExtra("open_url");
        if (url != null) {
            openUrl(url, getWebView());
        }
        String newTabUrl = data.getStringExtra("new_open_url");
        if (newTabUrl != null) {
            openInNewTab(newTabUrl);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).addPrimaryClipChangedListener(clipboardListener);
        for (BrowserTab tab : tabs) {
            tab.webView.onResume();
        }
    }

    @Override
    public void onPause() {
        ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(clipboardListener);
        for (BrowserTab tab : tabs) {
            tab.webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        for (BrowserTab tab : tabs) {
            tab.webView.destroy();
        }
        tabs.clear();
        super.onDestroy();
    }

    /**
     * Page events of every tab: URL changes, progress, SSL errors and HTTP sign-in.
     */
    public class BrowserClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            onTabUrlChanged(view, url);
            if (view == getWebView()) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            // Also catches pages that change their URL without loading a new document.
            onTabUrlChanged(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (view == getWebView()) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            new AlertDialog.Builder(WebBrowser.this)
                    .setTitle("Security warning")
                    .setMessage("The certificate of " + error.getUrl() + " is not trusted. Continue anyway?")
                    .setPositiveButton("Continue", new SslErrorClickListener(handler, 0))
                    .setNegativeButton("Cancel", new SslErrorClickListener(handler, 1))
                    .setCancelable(false)
                    .show();
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            new AlertDialog.Builder(WebBrowser.this)
                    .setTitle("Sign in to " + host)
                    .setView(R.layout.browser_http_auth)
                    .setPositiveButton("Sign in", new HttpAuthClickListener(handler, 0))
                    .setNegativeButton("Cancel", new HttpAuthClickListener(handler, 1))
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Progress, title and icon of every tab; each title or icon records the page in the history.
     */
    public class BrowserChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (view == getWebView()) {
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            BrowserTab tab = tabOf(view);
            if (tab != null) {
                tab.title = title == null ? "" : title;
                recordHistory(tab);
            }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            BrowserTab tab = tabOf(view);
            if (tab != null) {
                tab.icon = icon;
                recordHistory(tab);
            }
        }
    }

    /**
     * Back to a VideoFileQuality opened from the browser (no link of its own), directly or after
     * the interstitial when bottom_show_ads is 1. No view gets it yet: VideoFileQuality closes at
     * once when it is given no d_url.
     */
    public class VideoDownloadListener implements View.OnClickListener {
        public final WebBrowser browser = WebBrowser.this;

        @Override
        public void onClick(View v) {
            if (prefs.getInt("bottom_show_ads", 0) == 1) {
                MainVIDApp.getInstance().ShowOwnAdsOnApp(browser, new AdStatusRunner(this, 1));
            } else {
                new BrowserNavigationTask(browser, 3).run();
            }
        }
    }

    /**
     * The download button on a video page: after the interstitial, VideoFileQuality opens for
     * the current page with its title.
     */
    public class DownloadClickListener implements View.OnClickListener {
        public final WebBrowser browser = WebBrowser.this;

        @Override
        public void onClick(View v) {
            MainVIDApp.getInstance().ShowOwnAdsOnApp(browser, new AdStatusDispatcher(this, currentTab().title, 2));
        }
    }

    /**
     * A web link copied while the browser is in front opens VideoFileQuality for that link, when
     * its site is one the app can fetch videos from.
     */
    public class ClipboardChangeListener implements ClipboardManager.OnPrimaryClipChangedListener {
        public final WebBrowser browser = WebBrowser.this;

        @Override
        public void onPrimaryClipChanged() {
            ClipData clip = ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
            if (clip == null || clip.getItemCount() == 0) {
                return;
            }
            CharSequence text = clip.getItemAt(0).coerceToText(browser);
            String link = text == null ? "" : text.toString().trim();
            if (UtilsDataVID.IsValidUrl(link) && !UtilsDataVID.IsNonVideoURL(link) && !UtilsDataVID.isNoValidUrl(link)) {
                MainVIDApp.getInstance().ShowOwnAdsOnApp(browser, new AdStatusDispatcher(this, link, 3));
            }
        }
    }

    /**
     * Suggestions for the address bar: visited and bookmarked URLs whose address or title holds
     * the typed text. Each row's arrow copies its URL into the search box through
     * searchCommitListener.
     */
    public static class AutoCompleteAdapter extends BaseAdapter implements Filterable {
        public static final int MAX_SUGGESTIONS = 8;

        public final Context context;
        public final VIDDownAllDataManager store;
        public final OnSearchCommitListener searchCommitListener;
        public final List<String> suggestions = new ArrayList<>();

        public AutoCompleteAdapter(Context context, VIDDownAllDataManager store, OnSearchCommitListener searchCommitListener) {
            this.context = context;
            this.store = store;
            this.searchCommitListener = searchCommitListener;
        }

        @Override
        public int getCount() {
            return suggestions.size();
        }

        @Override
        public String getItem(int position) {
            return suggestions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.browser_suggestion_row, parent, false));
            row.setText(getItem(position));
            row.setOnTouchListener(new SuggestionTouchListener(this, position));
            return row;
        }

        /**
         * Up to MAX_SUGGESTIONS distinct URLs, history (latest first) before bookmarks.
         */
        public List<String> findSuggestions(String typed) {
            String needle = typed.trim().toLowerCase(Locale.ROOT);
            Set<String> found = new LinkedHashSet<>();
            if (needle.isEmpty()) {
                return new ArrayList<>(found);
            }
            for (Cursor cursor : new Cursor[]{store.GetLinksAllHis(), store.GetAllLinksFavo()}) {
                try {
                    while (cursor.moveToNext() && found.size() < MAX_SUGGESTIONS) {
                        String url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
                        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                        if (url.toLowerCase(Locale.ROOT).contains(needle)
                                || (title != null && title.toLowerCase(Locale.ROOT).contains(needle))) {
                            found.add(url);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
            return new ArrayList<>(found);
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<String> list = constraint == null ? new ArrayList<>() : findSuggestions(constraint.toString());
                    FilterResults results = new FilterResults();
                    results.values = list;
                    results.count = list.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    suggestions.clear();
                    if (results.values != null) {
                        suggestions.addAll((List<String>) results.values);
                    }
                    notifyDataSetChanged();
                }
            };
        }

        /**
         * Told when a suggestion's arrow puts its text into the search box.
         */
        public interface OnSearchCommitListener {
            void applySearchText(String searchText);
        }
    }
}
