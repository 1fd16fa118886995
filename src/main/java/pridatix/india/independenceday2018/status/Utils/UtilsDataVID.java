package pridatix.india.independenceday2018.status.Utils;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.RatingBar;
import android.widget.Toast;

import app.ui.MultiActionClickListener;

import pridatix.india.independenceday2018.status.MainVIDApp;
import pridatix.india.independenceday2018.status.R;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import okhttp3.OkHttpClient;

import pridatix.india.independenceday2018.status.Interfaces.API_Data_Videos;
import pridatix.india.independenceday2018.status.Interfaces.Listen_Video_DataStore;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pridatix.india.independenceday2018.status.HTTPs.ApiHttpServer;
import pridatix.india.independenceday2018.status.HTTPs.HTTPServerClientSide;
import pridatix.india.independenceday2018.status.Models.UrlDataModel;
import pridatix.india.independenceday2018.status.VideoParser.DefaultVID_Parse;
import pridatix.india.independenceday2018.status.VideoParser.PBVID_P;
import pridatix.india.independenceday2018.status.VideoParser.VIDVimeo_P;
import pridatix.india.independenceday2018.status.VideoParser.XHMS_P;
import pridatix.india.independenceday2018.status.VideoParser.YouPVID_P;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import pridatix.india.independenceday2018.status.Managers.Utils.VIDUtil;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Locale;

/**
 * Static helpers shared by the screens: messages, link checks, link parsing, titles and files.
 */
public final class UtilsDataVID {

    private UtilsDataVID() {
    }

    // ---- start-up, home and messages ----

    /**
     * A toast; warnings stay up longer. Without a context (a fragment no longer attached) nothing
     * is shown.
     */
    public static void showOwnToastMsg(String msg, Context context, boolean warning) {
        if (context == null) return;
        Toast.makeText(context, msg, warning ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * Hides the soft keyboard of the focused view, or of the window when nothing has focus.
     */
    public static void hideOnScreenKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        if (focused == null) focused = activity.getWindow().getDecorView();
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (keyboard != null) keyboard.hideSoftInputFromWindow(focused.getWindowToken(), 0);
    }

    /**
     * True for a whole web address with an http or https scheme, e.g. "https://example.com/v/1".
     * "example.com", "ftp://example.com" and text around a link are false.
     */
    public static boolean IsValidUrl(String url) {
        if (url == null) return false;
        String lower = url.toLowerCase(Locale.ROOT);
        return (lower.startsWith("http://") || lower.startsWith("https://"))
                && Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * The same check as IsValidUrl, for links shared into the app.
     */
    public static boolean itIsValidUrl(String url) {
        return IsValidUrl(url);
    }

    /**
     * True when the link contains one of MainVIDApp.unwantedWords, case ignored.
     */
    public static boolean IsNonVideoURL(String url) {
        if (url == null || MainVIDApp.unwantedWords == null) return false;
        String lower = url.toLowerCase(Locale.ROOT);
        for (String word : MainVIDApp.unwantedWords) {
            if (lower.contains(word)) return true;
        }
        return false;
    }

    /**
     * True when one of MainVIDApp.regexPatterns is found in the link.
     */
    public static boolean isNoValidUrl(String url) {
        if (url == null || MainVIDApp.regexPatterns == null) return false;
        for (String regex : MainVIDApp.regexPatterns) {
            if (Pattern.compile(regex).matcher(url).find()) return true;
        }
        return false;
    }

    /**
     * YouTube links are refused (the yt_video_not_supported dialog). The words are its hosts, in
     * lower case.
     */
    public static void FillThatUnwantedUtil() {
        MainVIDApp.unwantedWords = new ArrayList<>(Arrays.asList("youtube.com", "youtu.be", "youtube-nocookie.com"));
    }

    /**
     * The same YouTube hosts as patterns on the start of the link, sub-domains included, e.g.
     * "https://m.youtube.com/watch?v=1" or "http://youtu.be/1".
     */
    public static void FillThatRegexersUtil() {
        MainVIDApp.regexPatterns = new String[]{
                "(?i)^https?://([a-z0-9-]+\\.)*youtube(-nocookie)?\\.com(?=[/?#:]|$)",
                "(?i)^https?://([a-z0-9-]+\\.)*youtu\\.be(?=[/?#:]|$)"
        };
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return false;
        NetworkInfo active = manager.getActiveNetworkInfo();
        return active != null && active.isConnected();
    }

    /**
     * SHA-256 of the UTF-8 text as 64 lower-case hex digits. The backend checks the htvalid header
     * with the same digest.
     */
    public static String getValidHash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Asks for a star rating. The button hands the stars to MultiActionClickListener's rating
     * variant: 4 or 5 open the store page, fewer open AppFeedback. fromDownloads and source only
     * name the asking screen; the dialog is the same for all. Nothing is shown without a live
     * activity.
     */
    public static void showRateAppDialog(Activity activity, boolean fromDownloads, String source) {
        if (activity == null || activity.isFinishing()) return;
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rate_app_dialog);
        dialog.setCancelable(true);
        // One-element array, so the listener below and the button share the chosen stars.
        int[] rating = {0};
        RatingBar stars = dialog.findViewById(R.id.rateStars);
        stars.setOnRatingBarChangeListener((bar, value, fromUser) -> rating[0] = (int) value);
        dialog.findViewById(R.id.rateSubmit).setOnClickListener(new MultiActionClickListener(dialog, rating, activity, 3));
        dialog.show();
    }

    // ---- link check and qualities ----

    /**
     * The request of the running link check; cancelUtilRetrofitCall() cancels it, and a cancelled
     * check calls back no more.
     */
    private static volatile Call<?> utilRetrofitCall;

    /**
     * Finds the video links of a page and answers callback exactly once, on the UI thread: mode 0
     * with an error message, 1 with the backend's model, or 2 with a parser's list. A page that
     * none of the parsers reads goes to the backend's loadmediafiles2. No answer comes after
     * cancelUtilRetrofitCall() or once the activity is finishing.
     */
    public static void checkVideoLink(Activity activity, String url, String title, String source, API_Data_Videos callback) {
        new LinkCheck(activity, url, title == null ? "" : title, callback).start();
    }

    public static void cancelUtilRetrofitCall() {
        Call<?> call = utilRetrofitCall;
        utilRetrofitCall = null;
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Undoes JSON and HTML escaping (\/, JSON unicode escapes such as the one for '&', &amp;,
     * &#38;) and gives "//host" links a scheme. Null stays null.
     */
    public static String fixURLUtil(String url) {
        if (url == null) {
            return null;
        }
        String fixed = url.trim().replace("\\/", "/").replace("&amp;", "&");
        Matcher escape = Pattern.compile("\\\\u([0-9a-fA-F]{4})|&#(\\d{1,6});|&#[xX]([0-9a-fA-F]{1,5});").matcher(fixed);
        StringBuffer out = new StringBuffer();
        while (escape.find()) {
            int code = escape.group(1) != null ? Integer.parseInt(escape.group(1), 16)
                    : escape.group(2) != null ? Integer.parseInt(escape.group(2)) : Integer.parseInt(escape.group(3), 16);
            escape.appendReplacement(out, Matcher.quoteReplacement(new String(Character.toChars(code))));
        }
        escape.appendTail(out);
        fixed = out.toString();
        if (fixed.startsWith("//")) {
            fixed = "https:" + fixed;
        }
        return fixed;
    }

    /**
     * A title that is safe as a file name: no path or reserved characters, no control characters,
     * whitespace collapsed. Never null; null gives "".
     */
    public static String VerifyUtilTitleStr(String title) {
        if (title == null) {
            return "";
        }
        return title.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", " ").replaceAll("\\s+", " ").trim();
    }

    /**
     * Quality label from the smaller side, e.g. 1280 x 720 gives "720p"; "Unknown" without a size.
     */
    public static String loadVideoResUtil(Context context, Integer width, Integer height) {
        int w = width == null ? 0 : width;
        int h = height == null ? 0 : height;
        int side = (w > 0 && h > 0) ? Math.min(w, h) : Math.max(w, h);
        return side > 0 ? side + "p" : "Unknown";
    }

    /**
     * "HH:MM:SS", or "MM:SS" under an hour.
     */
    public static String conUTILMToHHMmSs(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds % 60);
    }

    /**
     * One run of checkVideoLink. It fetches the page (or, for a numeric Vimeo link, the player
     * config), hands it to the parser whose markers it holds, and sends a page no parser reads, or
     * one that cannot be fetched, to the backend. The parsers answer through onLinksFound.
     */
    private static final class LinkCheck implements DefaultVID_Parse {
        private static final String USER_AGENT = "Mozilla/5.0 (Linux; Android 10; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36";
        private static final String NO_VIDEO = "No video found on this link";

        private final Activity activity;
        private final String url;
        private final String title;
        private final API_Data_Videos callback;
        private final ApiHttpServer api;
        private Call<?> call;
        private boolean answered;

        LinkCheck(Activity activity, String url, String title, API_Data_Videos callback) {
            this.activity = activity;
            this.url = url;
            this.title = title;
            this.callback = callback;
            this.api = HTTPServerClientSide.getRetrofitInstance().create(ApiHttpServer.class);
        }

        void start() {
            String vimeoId = firstGroup("^https?://(?:www\\.|player\\.)?vimeo\\.com/(?:video/)?(\\d+)", url);
            if (vimeoId != null) {
                fetchVimeoConfig("https://player.vimeo.com/video/" + vimeoId + "/config");
                return;
            }
            send(api.getHtmlAg(USER_AGENT, url), new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        route(response.body());
                    } else {
                        askBackend();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    askBackend();
                }
            });
        }

        /**
         * Picks the parser by the markers each one reads (see the parsers' patterns).
         */
        private void route(String page) {
            String pageTitle = title.isEmpty() ? firstGroup("<title[^>]*>([^<]*)</title>", page) : title;
            pageTitle = pageTitle == null ? "" : pageTitle;
            String configUrl;
            if (page.contains("\"mediaDefinitions\":[") || Pattern.compile("var\\s+flashvars_\\d+\\s+=").matcher(page).find()) {
                new PBVID_P(this, pageTitle).findPBVideoByLinks(page);
            } else if (Pattern.compile("page_params.video.mediaDefinition\\s+=\\s+\\[").matcher(page).find()) {
                new YouPVID_P(this, pageTitle).findYouPByLinks(page);
            } else if (page.contains("sources\":{\"mp4\":{") || page.contains("mp4File\":\"")) {
                new XHMS_P(this, pageTitle, url).findXHideoLinks(page);
            } else if (page.trim().startsWith("{") && page.contains("\"progressive\"")) {
                new VIDVimeo_P(this, pageTitle).findVimeoVideoLinks(page);
            } else if ((configUrl = firstGroup("(?:data-config-url=\"|\"config_url\":\")([^\"]+)\"", page)) != null) {
                fetchVimeoConfig(fixURLUtil(configUrl));
            } else {
                askBackend();
            }
        }

        private void fetchVimeoConfig(String configUrl) {
            send(api.getHtml(configUrl), new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        new VIDVimeo_P(LinkCheck.this, title).findVimeoVideoLinks(response.body());
                    } else {
                        askBackend();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    askBackend();
                }
            });
        }

        private void askBackend() {
            String hash = getValidHash("5.0" + activity.getPackageName());
            send(api.getDataFromURl(hash, "5.0", url), new Callback<UrlDataModel>() {
                @Override
                public void onResponse(Call<UrlDataModel> call, Response<UrlDataModel> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        answer(1, response.body(), null, null);
                    } else {
                        answer(0, null, null, NO_VIDEO);
                    }
                }

                @Override
                public void onFailure(Call<UrlDataModel> call, Throwable t) {
                    answer(0, null, null, "Could not check the link: " + t.getMessage());
                }
            });
        }

        /**
         * Keeps the call in utilRetrofitCall and runs it; nothing runs once this check is cancelled,
         * and a handler that throws answers mode 0.
         */
        private <T> void send(Call<T> next, Callback<T> handler) {
            if (call != null && call.isCanceled()) {
                return;
            }
            call = next;
            utilRetrofitCall = next;
            next.enqueue(new Callback<T>() {
                @Override
                public void onResponse(Call<T> c, Response<T> response) {
                    if (!c.isCanceled()) {
                        try {
                            handler.onResponse(c, response);
                        } catch (RuntimeException e) {
                            answer(0, null, null, NO_VIDEO);
                        }
                    }
                }

                @Override
                public void onFailure(Call<T> c, Throwable t) {
                    if (!c.isCanceled()) {
                        try {
                            handler.onFailure(c, t);
                        } catch (RuntimeException e) {
                            answer(0, null, null, NO_VIDEO);
                        }
                    }
                }
            });
        }

        @Override
        public void onLinksFound(ArrayList<UrlDataModel.VideoDataLinks> links) {
            onLinks(links);
        }

        private void onLinks(ArrayList<UrlDataModel.VideoDataLinks> links) {
            if (links == null || links.isEmpty()) {
                answer(0, null, null, NO_VIDEO);
            } else {
                answer(2, null, links, null);
            }
        }

        private void answer(int mode, UrlDataModel model, ArrayList<UrlDataModel.VideoDataLinks> links, String message) {
            final Call<?> answeredCall = call;
            if (answeredCall.isCanceled() || activity.isFinishing()) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (answered || answeredCall.isCanceled() || activity.isFinishing()) {
                        return;
                    }
                    answered = true;
                    if (utilRetrofitCall == answeredCall) {
                        utilRetrofitCall = null;
                    }
                    callback.onParseResponse(mode, model, links, message);
                }
            });
        }

        private static String firstGroup(String pattern, String text) {
            Matcher matcher = Pattern.compile(pattern).matcher(text);
            return matcher.find() ? matcher.group(1) : null;
        }
    }

    // ---- download engine ----

    /**
     * The OkHttp client for downloads: it follows redirects, gives up on a silent connection after
     * 30 s, and checks certificates with the platform's trust store.
     */
    public static OkHttpClient fetchPumpCertHttpUtil() {
        return new OkHttpClient.Builder()
                .connectTimeout(30, java.util.concurrent.TimeUnit.SECONDS)
                .readTimeout(30, java.util.concurrent.TimeUnit.SECONDS)
                .writeTimeout(30, java.util.concurrent.TimeUnit.SECONDS)
                .followRedirects(true)
                .followSslRedirects(true)
                .build();
    }

    // ---- downloaded files ----

    /**
     * True when the path's extension is an image type, e.g. "/d/a.JPG"; false for null.
     */
    public static boolean isImageFile(String path) {
        if (path == null) {
            return false;
        }
        return getMimeUtilTypeStr(Uri.fromFile(new File(path))).startsWith("image/");
    }

    /**
     * True when the path's extension is a video type, e.g. "/d/a.mp4"; false for null.
     */
    public static boolean isVideoFile(String path) {
        if (path == null) {
            return false;
        }
        return getMimeUtilTypeStr(Uri.fromFile(new File(path))).startsWith("video/");
    }

    /**
     * MIME type from the extension of the last path segment, e.g. "video/mp4" for ".../a.mp4";
     * the any-type wildcard when there is none or it is unknown.
     */
    public static String getMimeUtilTypeStr(Uri uri) {
        String segment = uri == null ? null : uri.getLastPathSegment();
        if (segment == null || segment.lastIndexOf('.') < 0) {
            return "*/*";
        }
        String extension = segment.substring(segment.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type == null ? "*/*" : type;
    }

    /**
     * Puts a file into the app's folder in the public Download directory: Download/DownloaderFiles
     * for downloads, its HStatus sub-folder for saved statuses (where FullImageViewer looks).
     * With no source, the finished download called name is moved out of the engine's folder; with
     * a source (content or file Uri), that file is copied. The listener gets, on the main thread,
     * 1 with the new path, or 0 with "" when there was nothing to move or the copy failed.
     */
    public static void sendFileInDownFolder(Activity activity, String name, Uri source, boolean sourceIsUri, int position, boolean fromDownloads, Listen_Video_DataStore listener) {
        final Context context = activity.getApplicationContext();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // One file at a time, off the main thread: a row bound twice asks for the same move, and
        // the second request finds nothing left to move.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            int result = 0;
            String newPath = "";
            File target = null;
            try {
                File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Download"
                        + File.separator + "DownloaderFiles" + (fromDownloads ? "" : File.separator + "HStatus"));
                if (name != null && !name.isEmpty() && (folder.isDirectory() || folder.mkdirs())) {
                    // A file already there keeps its name; the new one becomes "name (1).ext" and
                    // so on.
                    int dot = name.lastIndexOf('.');
                    String base = dot > 0 ? name.substring(0, dot) : name;
                    String extension = dot > 0 ? name.substring(dot) : "";
                    File free = new File(folder, name);
                    for (int i = 1; free.exists(); i++) {
                        free = new File(folder, base + " (" + i + ")" + extension);
                    }
                    if (source == null) {
                        File downloaded = new File(VIDUtil.getCacheFilePath(context), name);
                        if (downloaded.isFile()) {
                            target = free;
                            FileUtils.moveFile(downloaded, target);
                            result = 1;
                        }
                    } else {
                        target = free;
                        InputStream in = source.getScheme() == null
                                ? new FileInputStream(source.getPath())
                                : context.getContentResolver().openInputStream(source);
                        // Closes the stream whether or not the copy succeeds.
                        FileUtils.copyInputStreamToFile(in, target);
                        result = 1;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A move or copy that broke off leaves no partial file behind; the source stays.
                if (target != null) {
                    target.delete();
                }
            }
            if (result == 1) {
                newPath = target.getAbsolutePath();
                // Lets the gallery and the local videos list see the new file.
                MediaScannerConnection.scanFile(context, new String[]{newPath}, null, null);
            }
            final int finalResult = result;
            final String finalPath = newPath;
            mainHandler.post(() -> listener.onFileMoved(finalResult, position, finalPath));
        });
    }
}
