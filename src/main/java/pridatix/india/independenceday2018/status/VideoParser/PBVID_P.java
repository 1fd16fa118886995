/*
 * Extracts downloadable video links from a page's HTML and hands them to the listener as a list of
 * UrlDataModel.VideoDataLinks, each carrying the title given at construction. It first looks for a
 * "mediaDefinitions" JSON array embedded in the page. Only if that yields no links does it rebuild
 * URLs from the page's flashvars script variables. Parsing errors are swallowed, so the listener
 * always receives whatever was collected, possibly an empty list.
 */
package pridatix.india.independenceday2018.status.VideoParser;

import android.text.TextUtils;

import pridatix.india.independenceday2018.status.Models.UrlDataModel;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PBVID_P {
    public final String title;
    public final DefaultVID_Parse listener;

    public PBVID_P(DefaultVID_Parse listener, String title) {
        this.title = title;
        this.listener = listener;
    }

    public final void findPBVideoByLinks(String page) {
        ArrayList links = new ArrayList();
        if (!TextUtils.isEmpty(page)) {
            try {
                Matcher matcher;
                if ((matcher = Pattern.compile("\"mediaDefinitions\":\\[\\{(.*)\\}\\],").matcher(page)).find()) {
                    JSONArray definitions = new JSONArray("[{" + matcher.group(1) + "}]");
                    if (definitions.length() > 0) {
                        for(int i = 0; i < definitions.length(); ++i) {
                            JSONObject definition;
                            // Definitions whose videoUrl is missing or empty are skipped, so a
                            // page with only such entries falls through to the flashvars fallback.
                            if (!(definition = definitions.optJSONObject(i)).optString("videoUrl").isEmpty()) {
                                UrlDataModel.VideoDataLinks link;
                                (link = new UrlDataModel.VideoDataLinks()).setVideoLinkUrl(definition.optString("videoUrl"));
                                link.setVideoLinkExtension(definition.optString("format"));
                                link.setVideoLinkTitle(this.title);
                                links.add(link);
                            }
                        }
                    }
                }

                // Fallback: rebuild the URLs from the page's flashvars script variables
                if (links.size() == 0) {
                    // Only the first flashvars_<digits> variable on the page is used.
                    Matcher varMatcher = Pattern.compile("var\\s+(flashvars_\\d+)\\s+=").matcher(page);
                    if (varMatcher.find()) {
                        String flashvarsName = varMatcher.group(1);
                        // Matches each assignment of the form flashvars_N["key"] = value; group 1
                        // is the key and group 2 is the right-hand side up to the semicolon.
                        matcher = Pattern.compile(flashvarsName + "\\[\"([^\"]*)\"\\]\\s+=\\s+([^;]*);").matcher(page);
                        new JSONArray();

                        while(matcher.find()) {
                            String format = matcher.group(2);
                            // The right-hand side is treated as the name of another script
                            // variable, whose own definition holds the URL expression.
                            varMatcher = Pattern.compile("var\\s+" + Pattern.quote(matcher.group(2)) + "=([^;]*);").matcher(page);
                            if (varMatcher.find()) {
                                String expression = varMatcher.group(1);
                                expression = expression.replaceAll("/\\*.*?\\*/", "");

                                String[] parts;
                                int partCount = (parts = expression.split("\\+")).length;

                                // Concatenate the values of the variables the expression is made of
                                StringBuilder urlBuilder = new StringBuilder();
                                for(int i = 0; i < partCount; ++i) {
                                    // Each part is resolved as a variable of its own; parts with
                                    // no matching definition add nothing.
                                    varMatcher = Pattern.compile("var\\s+" + Pattern.quote(parts[i].trim()) + "=([^;]*);").matcher(page);
                                    if (varMatcher.find() && varMatcher.group(1) != null) {
                                        // Quotes, plus signs and spaces are removed, so var a="ht"
                                        // + "tp"; contributes http.
                                        urlBuilder.append(varMatcher.group(1).trim().replaceAll("\"", "").replaceAll("\\+", "").replaceAll(" ", "").trim());
                                    }
                                }
                                // A URL that resolved to nothing is dropped rather than reported.
                                if (!urlBuilder.toString().isEmpty()) {
                                    UrlDataModel.VideoDataLinks link;
                                    (link = new UrlDataModel.VideoDataLinks()).setVideoLinkUrl(urlBuilder.toString());
                                    link.setVideoLinkExtension("mp4");
                                    link.setVideoLinkTitle(this.title);
                                    link.setVideoLinkFormat(format);
                                    link.setVideoLinkImage(urlBuilder.toString());
                                    links.add(link);
                                }
                            }
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
        }

        // The listener is called even for an empty page or an empty list.
        if (listener != null) {
            listener.onLinksFound(links);
        }
    }
}
