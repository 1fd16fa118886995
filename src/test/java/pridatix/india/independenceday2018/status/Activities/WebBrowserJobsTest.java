/*
 * Robolectric tests that open the browser from the home screen and drive it the way a user and a
 * loading WebView would. Each test calls openBrowserFromHome first; visit then stands in for a
 * page load by calling the attached WebViewClient and WebChromeClient callbacks in load order.
 * Screens the browser starts for a result are built by follow and report back through answer. The
 * server field holds the loopback HTTP server that serve starts for download and video tests, and
 * stopServer shuts it down after each test. The static store reset in freshStore runs before each
 * test so that no test reads rows an earlier one wrote.
 */
package pridatix.india.independenceday2018.status.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pridatix.india.independenceday2018.status.AppTestSupport.idleUntil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.preference.PreferenceManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pridatix.india.independenceday2018.status.AppMainActivity;
import pridatix.india.independenceday2018.status.AppTestSupport;
import pridatix.india.independenceday2018.status.Managers.Core.DownloadDataInfoVID;
import pridatix.india.independenceday2018.status.Managers.PumpAllVIDData;
import pridatix.india.independenceday2018.status.R;
import pridatix.india.independenceday2018.status.Utils.VIDDownAllDataManager;

/**
 * The browser's features, each reached from the home screen's browseRL. The WebView loads nothing
 * here, so the tests call the clients the browser attached as a WebView would.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBrowserJobsTest {
    /**
     * Set only by serve; stays null in tests that need no HTTP server, which is why stopServer
     * checks it.
     */
    private HttpServer server;

    /**
     * The static instance would otherwise still point at the previous test's store after
     * Robolectric replaces the application.
     */
    @Before
    public void freshStore() {
        // The store is a singleton on the application, which is new in each test.
        VIDDownAllDataManager.instance = null;
    }

    @After
    public void stopServer() {
        // Tests that never call serve leave this null.
        if (server != null) {
            // A delay of 0 stops the server at once instead of waiting for exchanges still
            // running.
            server.stop(0);
        }
    }

    /** Home, a tap on Browse, and the WebBrowser the started intent names. */
    static WebBrowser openBrowserFromHome() {
        // setup() takes the activity through create, start and resume, so the Browse tile is laid
        // out and clickable.
        AppMainActivity home = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        home.findViewById(R.id.browseRL).performClick();
        // The tap starts the browser by an explicit intent and finishes home, which the next two
        // asserts check.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(WebBrowser.class.getName(), started.getComponent().getClassName());
        assertTrue(home.isFinishing());
        // The browser is built from the very intent home started, so any extras home put on it
        // reach WebBrowser.
        return Robolectric.buildActivity(WebBrowser.class, started).setup().get();
    }

    /** The current tab's WebView reports a page as it would while loading it. */
    static void visit(WebBrowser browser, String url, String title) throws Exception {
        // The current tab's WebView; after a new tab opens this is that tab's view, not the first
        // one.
        WebView webView = browser.getWebView();
        ShadowWebView shadow = shadowOf(webView);
        // Pushing the entry first lets later back presses and getLastLoadedUrl-based checks see a
        // history for this URL.
        shadow.pushEntryToHistory(url);
        // Callbacks run in the order a real load raises them: start, full progress, title, finish.
        // History rows are written from these, so changing the order changes what the store holds.
        shadow.getWebViewClient().onPageStarted(webView, url, null);
        shadow.getWebChromeClient().onProgressChanged(webView, 100);
        shadow.getWebChromeClient().onReceivedTitle(webView, title);
        shadow.getWebViewClient().onPageFinished(webView, url);
        // Runs main-thread work the callbacks posted, such as UI updates and the download button's
        // visibility.
        shadowOf(Looper.getMainLooper()).idle();
        // Waits on an empty task queued behind any history work the callbacks handed to the
        // executor, so the caller can read the store right after.
        WebBrowser.historyExecutor.submit(() -> { }).get();
    }

    static String loaded(WebBrowser browser) {
        // The URL most recently given to loadUrl on the current tab, not the page a visit
        // reported.
        return shadowOf(browser.getWebView()).getLastLoadedUrl();
    }

    static void menu(WebBrowser browser, int entry) {
        // Opens the menu dialog, clicks one entry inside it, and checks that choosing an entry
        // closes the dialog.
        browser.findViewById(R.id.menuBtn).performClick();
        assertTrue(browser.menuDialog.isShowing());
        browser.menuDialog.findViewById(entry).performClick();
        assertFalse(browser.menuDialog.isShowing());
    }

    /** Starts the screen the browser started for a result; returns it. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // Consumes the next started intent, so a second call sees the screen started after it.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        // Built with the browser's own intent, so the screen reads the same extras and request
        // data the browser sent.
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    /** Lets the screen draw its frames, so the list lays out and its animations end. */
    static void answer(WebBrowser browser, Activity screen) {
        // Delivers the screen's result code and result intent to the browser as onActivityResult
        // would, using the screen's starting intent as the request.
        shadowOf(browser).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    static void layout(RecyclerView list) {
        // Two seconds of main-looper time let the RecyclerView lay out its rows and finish item
        // animations; the list argument itself is not touched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static String rowUrl(RecyclerView list, int i) {
        // Reads the URL text of the i-th visible child, so it depends on layout having run first.
        return ((TextView) list.getChildAt(i).findViewById(R.id.txtUrl)).getText().toString();
    }

    /** Opens row i's menu and picks the entry with the given id. */
    static void rowMenu(RecyclerView list, int i, int itemId) {
        // The row's settings icon builds a PopupMenu; the shadow returns the last one shown.
        list.getChildAt(i).findViewById(R.id.imgSettings).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu's click listener directly with the item of the given id, skipping the
        // popup's own UI.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    /** Clear all, answered Yes: the store and the list are empty and the empty view shows. */
    static void clearAllAfterYes(Activity screen, RecyclerView list, View emptyView) {
        // Clear all opens an androidx AlertDialog, which ShadowAlertDialog does not track, so the
        // generic latest dialog is cast instead.
        screen.findViewById(R.id.deleteImg).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the delete and the list update posted by the Yes button run before layout and the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        layout(list);
        assertEquals(View.VISIBLE, emptyView.getVisibility());
        assertEquals("no old rows stay", 0, list.getChildCount());
    }

    static int count(Cursor cursor) {
        // Counting closes the cursor, so callers pass a fresh query each time.
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    @Test
    public void typedAddressLoadsInCurrentTabAndOtherTextIsSearched() throws Exception {
        // The browser starts on its home layout with one tab.
        WebBrowser browser = openBrowserFromHome();
        WebView tab = browser.getWebView();
        assertEquals(View.VISIBLE, browser.homeLayout.getVisibility());

        browser.urlInput.setText("example.com/page");
        browser.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("https://example.com/page", loaded(browser));
        assertEquals(tab, browser.getWebView());
        assertEquals(1, browser.tabs.size());
        assertEquals(View.GONE, browser.homeLayout.getVisibility());
        assertEquals(View.VISIBLE, browser.webLayout.getVisibility());
        // Once the page reports itself, both the address field and currentUrl hold the full URL.
        visit(browser, "https://example.com/page", "Page");
        assertEquals("https://example.com/page", browser.urlInput.getText().toString());
        assertEquals("https://example.com/page", browser.currentUrl);

        browser.urlInput.setText("funny cat videos");
        // Text with spaces is not an address: it goes to SEARCH_URL with each space encoded as
        // %20.
        browser.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(WebBrowser.SEARCH_URL + "funny%20cat%20videos", loaded(browser));
    }

    @Test
    public void suggestionsWhileTypingOpenOnTapAndArrowCopiesIntoSearchBox() throws Exception {
        WebBrowser browser = openBrowserFromHome();
        // Two visits put two rows in history; only the first URL contains "cat".
        visit(browser, "https://example.com/cats", "Cats");
        visit(browser, "https://other.org/", "Other");

        browser.urlInput.requestFocus();
        browser.urlInput.setText("cat");
        WebBrowser.AutoCompleteAdapter adapter = browser.suggestionAdapter;
        // Suggestions are filtered off the main thread, so the test waits until the adapter holds
        // the single match.
        assertTrue(idleUntil(() -> adapter.getCount() == 1, 10));
        assertEquals("https://example.com/cats", adapter.getItem(0));

        // The arrow (right drawable) of the row copies its text into the search box, no load.
        String before = loaded(browser);
        // The row is measured and laid out at 600 by 100 so that a touch at x=595, 5 pixels from
        // the right edge, lands on the arrow drawable.
        TextView row = (TextView) adapter.getView(0, null, new FrameLayout(browser));
        row.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, 600, 100);
        assertTrue(row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 595, 50, 0)));
        assertEquals("https://example.com/cats", browser.searchInput.getText().toString());
        // The cursor goes to the end of the copied text.
        assertEquals(browser.searchInput.length(), browser.searchInput.getSelectionEnd());
        // The arrow only fills the box; the last loaded URL is unchanged.
        assertEquals(before, loaded(browser));

        // Tapping the suggestion in the drop-down opens it.
        browser.urlInput.setText("cat");
        assertTrue(idleUntil(() -> adapter.getCount() == 1, 10));
        browser.urlInput.showDropDown();
        // Committing completion 0 picks the first drop-down row, which both fills the field and
        // loads that URL.
        browser.urlInput.onCommitCompletion(new CompletionInfo(0, 0, null));
        assertEquals("https://example.com/cats", browser.urlInput.getText().toString());
        assertEquals("https://example.com/cats", loaded(browser));
    }

    @Test
    public void historyRecordsVisitsAndItsScreenRunsEachRowAction() throws Exception {
        WebBrowser browser = openBrowserFromHome();
        // Taken before the visits so the stored visit time can be checked against it.
        long before = System.currentTimeMillis();
        visit(browser, "https://a.example/", "Page A");
        visit(browser, "https://b.example/", "Page B");
        // Rows come newest first: B was visited last and is row 0.
        Cursor rows = browser.dataManager.GetLinksAllHis();
        assertTrue(rows.moveToFirst());
        assertEquals("https://b.example/", rows.getString(rows.getColumnIndex("url")));
        assertEquals("Page B", rows.getString(rows.getColumnIndex("title")));
        assertTrue(rows.getLong(rows.getColumnIndex("visitedtime")) >= before);
        rows.close();

        menu(browser, R.id.menuHistory);
        WebDataHistory history = follow(browser, WebDataHistory.class);
        layout(history.historyList);
        assertEquals(2, history.historyList.getChildCount());
        assertEquals("Page B", ((TextView) history.historyList.getChildAt(0).findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("https://a.example/", rowUrl(history.historyList, 1));

        // In this popup, id 22 starts a share chooser carrying the row's URL as EXTRA_TEXT.
        rowMenu(history.historyList, 1, 22);
        Intent chooser = shadowOf(history).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://a.example/", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Id 23 puts the row's URL on the clipboard and shows the url_copied toast.
        rowMenu(history.historyList, 1, 23);
        ClipboardManager clipboard = (ClipboardManager) history.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://a.example/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(history.getString(R.string.url_copied), ShadowToast.getTextOfLatestToast());

        // Id 24 deletes row 0 (Page B) from the store and the list, leaving only a.example.
        rowMenu(history.historyList, 0, 24);
        layout(history.historyList);
        assertEquals(1, history.historyList.getChildCount());
        assertEquals(1, count(browser.dataManager.GetLinksAllHis()));

        // The row opens in the current tab; "open in new tab" in a new one.
        history.historyList.getChildAt(0).performClick();
        assertTrue(history.isFinishing());
        answer(browser, history);
        assertEquals("https://a.example/", loaded(browser));
        assertEquals(1, browser.tabs.size());

        menu(browser, R.id.menuHistory);
        history = follow(browser, WebDataHistory.class);
        layout(history.historyList);
        // Id 21 returns the URL for a new tab: the count goes to 2 and the new tab loads it.
        rowMenu(history.historyList, 0, 21);
        assertTrue(history.isFinishing());
        answer(browser, history);
        assertEquals(2, browser.tabs.size());
        assertEquals("https://a.example/", loaded(browser));

        menu(browser, R.id.menuHistory);
        history = follow(browser, WebDataHistory.class);
        layout(history.historyList);
        // history shows errorLayout when it has no rows.
        clearAllAfterYes(history, history.historyList, history.errorLayout);
        assertEquals(0, count(browser.dataManager.GetLinksAllHis()));
    }

    @Test
    public void bookmarkedPageIsListedOpenedDeletedAndCleared() throws Exception {
        WebBrowser browser = openBrowserFromHome();
        visit(browser, "https://a.example/", "Page A");
        // Adding a bookmark shows a toast; Page C is visited but never bookmarked, so two
        // bookmarks exist.
        menu(browser, R.id.menuAddBookmark);
        assertEquals("Bookmark added", ShadowToast.getTextOfLatestToast());
        visit(browser, "https://b.example/", "Page B");
        menu(browser, R.id.menuAddBookmark);
        visit(browser, "https://c.example/", "Page C");

        menu(browser, R.id.menuBookmarks);
        StoreBookMarks bookmarks = follow(browser, StoreBookMarks.class);
        layout(bookmarks.bookmarkList);
        assertEquals(2, bookmarks.bookmarkList.getChildCount());
        // Bookmarks are listed newest first, so b.example is row 0.
        assertEquals("https://b.example/", rowUrl(bookmarks.bookmarkList, 0));
        // In this popup, id 0 deletes the row from the list and the store.
        rowMenu(bookmarks.bookmarkList, 0, 0);
        layout(bookmarks.bookmarkList);
        assertEquals(1, bookmarks.bookmarkList.getChildCount());
        assertEquals(1, count(browser.dataManager.GetAllLinksFavo()));

        // Tapping the remaining row, a.example, finishes the screen with a result that loads it in
        // the browser.
        bookmarks.bookmarkList.getChildAt(0).performClick();
        assertTrue(bookmarks.isFinishing());
        answer(browser, bookmarks);
        assertEquals("https://a.example/", loaded(browser));

        menu(browser, R.id.menuBookmarks);
        bookmarks = follow(browser, StoreBookMarks.class);
        layout(bookmarks.bookmarkList);
        clearAllAfterYes(bookmarks, bookmarks.bookmarkList, bookmarks.emptyLayout);
        assertEquals(0, count(browser.dataManager.GetAllLinksFavo()));
    }

    @Test
    public void longPressedLinkOpensInNewTabOrIsCopied() throws Exception {
        WebBrowser browser = openBrowserFromHome();
        visit(browser, "https://a.example/", "Page A");
        WebView page = browser.getWebView();
        // The hit test result makes the WebView report a link under the finger.
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://a.example/next"));

        // The long-click handler returns true for a link and opens a list dialog titled with the
        // link.
        assertTrue(shadowOf(page).getOnLongClickListener().onLongClick(page));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("https://a.example/next", shadowOf(dialog).getTitle().toString());
        // Item 1 copies the link.
        shadowOf(dialog).clickOnItem(1);
        ClipboardManager clipboard = (ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://a.example/next", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        assertTrue(shadowOf(page).getOnLongClickListener().onLongClick(page));
        // Item 0 opens the link in a new tab and switches to it, index 1, while the first tab
        // keeps its own URL.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(2, browser.tabs.size());
        assertEquals(1, browser.currentIndex);
        assertEquals("https://a.example/next", loaded(browser));
        assertEquals("https://a.example/", browser.tabs.get(0).url);
    }

    /** A loopback server that answers each path with its body and content type. */
    String serve(String... pathTypeBody) throws Exception {
        // Port 0 lets the system pick a free port; getAddress() reports the port it picked.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Arguments come in triples: path, content type, body. For example ("/files/report.pdf",
        // "application/pdf", "file body") makes one context that answers with 9 bytes.
        for (int i = 0; i < pathTypeBody.length; i += 3) {
            String type = pathTypeBody[i + 1];
            byte[] body = pathTypeBody[i + 2].getBytes(StandardCharsets.UTF_8);
            server.createContext(pathTypeBody[i], exchange -> {
                exchange.getResponseHeaders().set("Content-Type", type);
                // Sending the exact length means the response carries Content-Length instead of
                // chunked encoding.
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
        }
        server.start();
        // Only the base URL is returned; callers append the paths they registered.
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    static AlertDialog download(WebBrowser browser, String url, int button) {
        // The listener gets a content disposition naming report.pdf, a PDF type and length 9,
        // which matches "file body"; then the chosen button of the browser's download dialog is
        // pressed.
        shadowOf(browser.getWebView()).getDownloadListener().onDownloadStart(url, "UA", "attachment; filename=\"report.pdf\"", "application/pdf", 9);
        return press(button);
    }

    @Test
    public void pageDownloadIsQueuedInTheEngineOrHandedToAnotherApp() throws Exception {
        String url = serve("/files/report.pdf", "application/pdf", "file body") + "/files/report.pdf";
        WebBrowser browser = openBrowserFromHome();
        visit(browser, "https://a.example/", "Page A");

        // The positive button hands the download to the download engine; the test waits until that
        // URL's entry is marked finished.
        download(browser, url, DialogInterface.BUTTON_POSITIVE);
        assertTrue(idleUntil(() -> PumpAllVIDData.getAllVidDownList().stream()
                .anyMatch(d -> url.equals(d.getUrl()) && d.getFinished()), 30));
        DownloadDataInfoVID done = PumpAllVIDData.getAllVidDownList().stream().filter(d -> url.equals(d.getUrl())).findFirst().get();
        // The saved file takes its name from the content disposition and holds the body the server
        // sent.
        assertEquals("report.pdf", new File(done.getFilePath()).getName());
        assertEquals("file body", new String(Files.readAllBytes(new File(done.getFilePath()).toPath()), StandardCharsets.UTF_8));

        // The neutral button hands the URL to another app with an ACTION_VIEW intent.
        download(browser, url, DialogInterface.BUTTON_NEUTRAL);
        Intent view = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());

        // With activity checks on, starting an intent no activity resolves throws, as on a device.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // A page's blob: link is a file no other app can open.
        AlertDialog asked = download(browser, "blob:https://a.example/5e1f", DialogInterface.BUTTON_NEUTRAL);
        // The browser answers that failure with a second dialog carrying the cant_open_files
        // message, so the latest dialog is not the one just pressed.
        AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(none != asked && none.isShowing());
        assertEquals(browser.getString(R.string.cant_open_files), shadowOf(none).getMessage().toString());
    }

    @Test
    public void downloadButtonAndCopiedLinkOpenVideoFileQualityForThePage() throws Exception {
        AppTestSupport.useBackend();
        // The page holds one video tag with a relative src, served from the same server with a
        // 10-byte body.
        String base = serve("/watch", "text/html", "<html><head><title>Clip</title></head><body>"
                + "<video src=\"/clip.mp4\" width=\"640\" height=\"360\"></video></body></html>", "/clip.mp4", "video/mp4", "0123456789");
        WebBrowser browser = openBrowserFromHome();
        visit(browser, base + "/watch", "Clip page");
        // After the visit the download button shows, since the page's URL is one the browser
        // offers video download for.
        assertEquals(View.VISIBLE, browser.downloadButton.getVisibility());

        browser.downloadButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(browser).getNextStartedActivityForResult();
        // The browser starts VideoFileQuality for a result with the page URL and title.
        assertEquals(1591, started.requestCode);
        assertExtras(started.intent, base + "/watch", "Clip page");
        VideoFileQuality quality = Robolectric.buildActivity(VideoFileQuality.class, started.intent).setup().get();
        assertFalse(quality.isFinishing());
        // The quality screen stays open and fills videoLinks once it has read the page.
        assertTrue(idleUntil(() -> !quality.videoLinks.isEmpty(), 30));

        ClipboardManager clipboard = (ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
        // A URL copied to the clipboard starts the same screen again, with the copied URL but the
        // current page's title.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", base + "/other"));
        shadowOf(Looper.getMainLooper()).idle();
        started = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(1591, started.requestCode);
        assertExtras(started.intent, base + "/other", "Clip page");
    }

    static void assertExtras(Intent intent, String url, String title) {
        // Checks the target screen and the four extras the browser sends to it.
        assertEquals(VideoFileQuality.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("d_url"));
        assertEquals(title, intent.getStringExtra("d_title"));
        assertEquals("natural", intent.getStringExtra("type_"));
        assertEquals("browser", intent.getStringExtra("from_"));
    }

    /** Presses a button of the latest framework dialog. */
    static AlertDialog press(int button) {
        // Only framework AlertDialogs are tracked here; the androidx one in clearAllAfterYes is
        // found another way.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Lets what the button posted run, such as a follow-up dialog or a started screen.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void sslErrorAsksToContinueOrCancelAndHttpAuthAsksNameAndPassword() throws Exception {
        WebBrowser browser = openBrowserFromHome();
        WebView page = browser.getWebView();
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Both handlers log each answer in one list, so the final assert checks the order of all
        // four.
        List<String> answers = new ArrayList<>();
        SslErrorHandler ssl = new SslErrorHandler() {
            @Override public void proceed() { answers.add("proceed"); }
            @Override public void cancel() { answers.add("cancel"); }
        };
        HttpAuthHandler auth = new HttpAuthHandler() {
            @Override public void proceed(String name, String password) { answers.add(name + "/" + password); }
            @Override public void cancel() { answers.add("cancel"); }
        };
        SslError error = new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("a", "b", "c", "d"), "https://bad.example/");
        client.onReceivedSslError(page, ssl, error);
        // Positive proceeds, and the dialog message names the failing URL.
        assertTrue(shadowOf(press(DialogInterface.BUTTON_POSITIVE)).getMessage().toString().contains("https://bad.example/"));
        client.onReceivedSslError(page, ssl, error);
        press(DialogInterface.BUTTON_NEGATIVE);

        // The auth dialog has name and password fields; positive passes their text to proceed as
        // "ann/secret".
        client.onReceivedHttpAuthRequest(page, auth, "intranet.example", "staff");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.username)).setText("ann");
        ((EditText) dialog.findViewById(R.id.password)).setText("secret");
        press(DialogInterface.BUTTON_POSITIVE);
        client.onReceivedHttpAuthRequest(page, auth, "intranet.example", "staff");
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("proceed", "cancel", "ann/secret", "cancel"), answers);
    }

    static String nextScreen(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Explicit intents yield their class name, implicit ones their action; null means nothing
        // was started.
        return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    @Test
    public void menuBottomBarAndBackLeadWhereCodesAndPrefsSay() throws Exception {
        WebBrowser browser = openBrowserFromHome();
        // Each menu entry is followed by a check of what it started, which also consumes that
        // intent before the next entry.
        visit(browser, "https://a.example/", "Page A");
        menu(browser, R.id.menuBookmarks);
        assertEquals(StoreBookMarks.class.getName(), nextScreen(browser));
        menu(browser, R.id.menuHistory);
        assertEquals(WebDataHistory.class.getName(), nextScreen(browser));
        menu(browser, R.id.menuHowTo);
        assertEquals(HowToDownloadVideos.class.getName(), nextScreen(browser));
        menu(browser, R.id.menuShare);
        Intent chooser = shadowOf(browser).getNextStartedActivity();
        assertEquals("https://a.example/", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // A new tab becomes current and shows the home layout.
        menu(browser, R.id.menuNewTab);
        assertEquals(2, browser.tabs.size());
        assertEquals(View.VISIBLE, browser.homeLayout.getVisibility());

        // Back: the new tab closes, then the page's own history, then home.
        browser.onBackPressed();
        assertEquals(1, browser.tabs.size());
        assertEquals("https://a.example/", browser.currentUrl);
        assertEquals(View.GONE, browser.homeLayout.getVisibility());
        visit(browser, "https://b.example/", "Page B");
        // With page history, back calls goBack once on the WebView and starts no screen.
        browser.onBackPressed();
        assertEquals(1, shadowOf(browser.getWebView()).getGoBackInvocations());
        assertNull(nextScreen(browser));

        // Bottom bar: downRL opens VideoDownload, homeRL opens home and finishes the browser.
        browser.findViewById(R.id.downRL).performClick();
        assertEquals(VideoDownload.class.getName(), nextScreen(browser));
        browser.findViewById(R.id.homeRL).performClick();
        assertEquals(AppMainActivity.class.getName(), nextScreen(browser));
        assertTrue(browser.isFinishing());
        browser = openBrowserFromHome();
        // On a fresh browser with no page history, back goes home.
        browser.onBackPressed();
        assertEquals(AppMainActivity.class.getName(), nextScreen(browser));

        // Through the interstitial gate the same places are reached.
        PreferenceManager.getDefaultSharedPreferences(browser).edit().putInt("bottom_show_ads", 1).putInt("is_backpress_ads", 1).commit();
        browser = openBrowserFromHome();
        browser.findViewById(R.id.downRL).performClick();
        assertEquals(VideoDownload.class.getName(), nextScreen(browser));
        browser = openBrowserFromHome();
        browser.findViewById(R.id.homeRL).performClick();
        assertEquals(AppMainActivity.class.getName(), nextScreen(browser));
        browser = openBrowserFromHome();
        browser.onBackPressed();
        // Back through the gate starts home only after posted work runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppMainActivity.class.getName(), nextScreen(browser));
    }

    // The rules the tests above rest on.

    @Test
    public void openUrlLoadsAddressesAsTheyAreAndSearchesOtherText() throws Exception {
        WebBrowser browser = openBrowserFromHome();
        String[][] cases = {
                {" example.com/a?b=1 ", "https://example.com/a?b=1"},
                {"http://Example.com/x", "http://Example.com/x"},
                {"localhost", WebBrowser.SEARCH_URL + "localhost"},
                {"ftp://files.example/x", WebBrowser.SEARCH_URL + "ftp%3A%2F%2Ffiles.example%2Fx"},
                {"cats.mp4 funny", WebBrowser.SEARCH_URL + "cats.mp4%20funny"},
                {"   ", WebBrowser.SEARCH_URL + "cats.mp4%20funny"}};
        for (String[] c : cases) {
            browser.openUrl(c[0], browser.getWebView());
            assertEquals(c[0], c[1], loaded(browser));
        }
        assertEquals(View.GONE, browser.homeLayout.getVisibility());
        visit(browser, "https://example.com/", "E");
        // A page reporting about:blank brings back the home layout and hides the web layout.
        browser.openUrl("about:blank", browser.getWebView());
        visit(browser, loaded(browser), "");
        assertEquals(View.VISIBLE, browser.homeLayout.getVisibility());
        assertEquals(View.GONE, browser.webLayout.getVisibility());
    }

    @Test
    public void historyKeepsOneRowPerWebPageWithItsLatestTitleAndIcon() throws Exception {
        WebBrowser browser = openBrowserFromHome();
        visit(browser, "https://a.example/", "A");
        // The icon is stored with a.example's row.
        shadowOf(browser.getWebView()).getWebChromeClient().onReceivedIcon(browser.getWebView(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // An empty title is stored as the URL itself, as the title check below shows.
        visit(browser, "https://b.example/", "");
        // data: pages make no history row.
        visit(browser, "data:text/html,x", "Data");
        // Revisiting a.example updates its row, so two rows remain: the newer title replaces the
        // old one and the earlier icon is kept.
        visit(browser, "https://a.example/", "A again");
        Cursor rows = browser.dataManager.GetLinksAllHis();
        assertEquals(2, rows.getCount());
        rows.moveToFirst();
        assertEquals("A again", rows.getString(rows.getColumnIndex("title")));
        assertNotNull("the icon stays", rows.getBlob(rows.getColumnIndex("image")));
        rows.moveToNext();
        assertEquals("https://b.example/", rows.getString(rows.getColumnIndex("title")));
        rows.close();
    }

    @Test
    public void unsupportedSitesAndPlainTextOfferNoVideoDownload() throws Exception {
        WebBrowser browser = openBrowserFromHome();
        // This site hides the download button.
        visit(browser, "https://m.youtube.com/watch?v=1", "Tube");
        assertEquals(View.GONE, browser.downloadButton.getVisibility());
        ClipboardManager clipboard = (ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "https://youtu.be/1"));
        // Neither a link to that site nor plain text on the clipboard starts a screen.
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "just words"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextScreen(browser));
    }

    @Test
    public void pageEntriesOfTheMenuRefuseTheStartPage() throws Exception {
        WebBrowser browser = openBrowserFromHome();
        // On the start page, Add Bookmark only shows a toast and adds no row, and Share starts
        // nothing.
        menu(browser, R.id.menuAddBookmark);
        assertEquals("Open a web page first", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(browser.dataManager.GetAllLinksFavo()));
        menu(browser, R.id.menuShare);
        assertNull(nextScreen(browser));
    }
}
