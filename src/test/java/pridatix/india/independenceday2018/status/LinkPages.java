package pridatix.india.independenceday2018.status;

import com.sun.net.httpserver.HttpServer;

import pridatix.india.independenceday2018.status.Models.UrlDataModel;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Pages of the link tests, served by a local server on 127.0.0.1 (any free port): one page per
 * parser, one that only the backend reads and one with no video.
 */
public final class LinkPages {
    private static HttpServer server;
    private static final Map<String, String[]> PAGES = new ConcurrentHashMap<>();
    public static String base;

    private LinkPages() {
    }

    /**
     * Serves body, with HOST replaced by the server's address, under path with the content type;
     * "/slow" pages answer after 3 s.
     */
    public static String serve(String path, String type, String body) throws IOException {
        start();
        PAGES.put(path, new String[]{type, body.replace("HOST", base)});
        return base + path;
    }

    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                String[] page = PAGES.get(exchange.getRequestURI().getPath());
                try {
                    if (exchange.getRequestURI().getPath().startsWith("/slow")) Thread.sleep(3000);
                } catch (InterruptedException ignored) {
                }
                byte[] bytes = page == null ? new byte[0] : page[1].getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", page == null ? "text/plain" : page[0]);
                exchange.sendResponseHeaders(page == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort();
        }
    }

    /** The last path segments of the links' URLs, e.g. "v720.mp4 v480.mp4". */
    public static String ends(List<UrlDataModel.VideoDataLinks> links) {
        StringBuilder ends = new StringBuilder();
        links.forEach(l -> ends.append(' ').append(l.getVideoLinkUrl().substring(l.getVideoLinkUrl().lastIndexOf('/') + 1)));
        return ends.toString().trim();
    }

    /** The body served at url (one of these pages). */
    public static String body(String url) {
        return PAGES.get(url.substring(base.length()))[1];
    }

    public static String html(String path, String body) throws IOException {
        return serve(path, "text/html", body);
    }

    /** A PBVID_P page: mediaDefinitions with two links. */
    public static String pb() throws IOException {
        return html("/pb", "<title>PB clip</title><script>var flashvars_1 = {\"mediaDefinitions\":[{\"format\":\"mp4\",\"quality\":\"720\",\"videoUrl\":\"HOST/v720.mp4\"},"
                + "{\"format\":\"mp4\",\"quality\":\"480\",\"videoUrl\":\"HOST/v480.mp4\"}],\"next\":0};</script>");
    }

    /** A YouPVID_P page. */
    public static String youP() throws IOException {
        return html("/youp", "<title>Y clip</title><script>page_params.video.mediaDefinition = "
                + "[{\"quality\":\"720\",\"videoUrl\":\"HOST/y720.mp4\"},{\"quality\":\"480\",\"videoUrl\":\"HOST/y480.mp4\"}];</script>");
    }

    /** An XHMS_P page with a flat sources map. */
    public static String xhms() throws IOException {
        return html("/xh", "<meta property=\"og:image\" content=\"HOST/t.jpg\"><meta property=\"og:title\" content=\"Clip\">"
                + "<script>var init={\"sources\":{\"mp4\":{\"240p\":\"HOST/x240.mp4\",\"720p\":\"HOST/x720.mp4\"}}};</script>");
    }

    /** A player config read by VIDVimeo_P. */
    public static String vimeoConfig() throws IOException {
        return serve("/config.json", "application/json",
                "{\"request\":{\"files\":{\"progressive\":[{\"url\":\"HOST/m360.mp4\",\"width\":640,\"height\":360},"
                        + "{\"url\":\"HOST/m720.mp4\",\"width\":1280,\"height\":720}]}}}");
    }

    /** A page naming its player config, as the Vimeo pages do. */
    public static String vimeoPage() throws IOException {
        return html("/vimeo", "<div data-config-url=\"" + vimeoConfig() + "\"></div>");
    }

    /** A page none of the parsers reads: the backend finds 720, 720 again, 360 and two of height 0. */
    public static String backendOnly() throws IOException {
        return html("/plain", "<title>Plain clip</title><video width=\"1280\" height=\"720\"><source src=\"/a720.mp4\" label=\"720p\">"
                + "<source src=\"/b720.mp4\" label=\"720p\"><source src=\"/c360.mp4\" label=\"360p\"></video>"
                + "<a href=\"HOST/d.mp4\">d</a> <a href=\"HOST/e.mp4\">e</a>");
    }

    public static String noVideo() throws IOException {
        return html("/none", "<title>Nothing</title><p>No video here</p>");
    }
}
