/*
 * Loads Adblock-style filter lists and answers per-request questions for a WebView: whether to
 * block a request, which exception flags apply, whether a popup is blocked, and which CSS
 * selectors to hide on a host. Lists are listed in a JSON index, downloaded into app storage and
 * checked by hash, then read line by line by loadFilters, which routes each rule into selector
 * maps, FilterRule sets or pattern StringBuilders. compile must run once after the last list is
 * loaded, turning each non-empty pattern list into a case-insensitive Matcher. RequestContext
 * reduces a WebResourceRequest to resource types, host forms and a first-party flag that
 * FilterRule.matchesOptions and matchesPart then test. Matcher fields are reused through reset, so
 * their state is shared by every call on one instance.
 */
package app.theme;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.publicsuffix.PublicSuffixDatabase;

import org.json.JSONObject;

import app.browser.BrowserActivity;
import com.dralatix.neon.R;
import app.util.CodecUtil;

public class FilterEngine {

    // Converts an Adblock-style filter into a regular expression.
    public static class RegexConverter {

        /**
         * Special characters are escaped before any other rewrite, so the dots, bars and
         * backslashes added by later steps are never escaped again. These Matchers are reused
         * through reset, so one converter keeps state between calls and must not serve two threads
         * at once.
         */
        public final Matcher specialChars = Pattern.compile("[\\:\\_\\-\\.\\/\\@\\~\\;\\,\\?\\&\\=\\%\\|]").matcher("");
        public final Matcher wildcard = Pattern.compile("\\*").matcher("");
        /**
         * The ^ separator becomes a class matching one character that is not a lowercase letter,
         * digit, underscore, dash, dot or percent sign.
         */
        public final Matcher separator = Pattern.compile("\\^").matcher("");

        /**
         * These look for an escaped bar, a backslash followed by |, because specialChars has
         * already escaped every bar by the time they run.
         */
        public final Matcher doubleBar = Pattern.compile("^\\\\\\|\\\\\\|").matcher("");
        public final Matcher leftBar = Pattern.compile("^\\\\\\|").matcher("");
        public final Matcher rightBar = Pattern.compile("\\\\\\|$").matcher("");

        /**
         * Worked example: "||ads.example^" becomes "\|\|ads\.example^" after escaping, then
         * "\|\|ads\.example[^a-z0-9\_\-\.\%]", gets a trailing "?", and the double bar turns into
         * the scheme prefix, giving "^https?\:\/\/([^\/]+\.)?ads\.example[^a-z0-9\_\-\.\%]?".
         */
        public String toRegex(String rule) {
            rule = specialChars.reset(rule).replaceAll("\\\\$0");
            rule = wildcard.reset(rule).replaceAll(".*");
            rule = separator.reset(rule).replaceAll("[^a-z0-9\\\\_\\\\-\\\\.\\\\%]");
            // A leading separator is made optional; 17 is the length of the class text, so
            // substring drops it before the optional copy is put in front. Example: "^ads" gives
            // "[^a-z0-9\_\-\.\%]?ads".
            if (rule.startsWith("[^a-z0-9\\_\\-\\.\\%]"))
                rule = "[^a-z0-9\\_\\-\\.\\%]?" + rule.substring(17);
            // A trailing separator is made optional so the rule still matches when the URL ends
            // right there.
            if (rule.endsWith("[^a-z0-9\\_\\-\\.\\%]"))
                rule += "?";
            // The double bar is handled first; if leftBar ran first it would turn only the first
            // bar into ^ and leave the second escaped bar behind.
            rule = doubleBar.reset(rule).replaceAll("^https?\\\\:\\\\/\\\\/([^\\\\/]+\\\\.)?");
            rule = leftBar.reset(rule).replaceAll("^");
            rule = rightBar.reset(rule).replaceAll("\\$");
            return rule;
        }
    }

    /**
     * Inner class so its constructor can use the engine's shared Matchers and converter.
     * loadFilters creates one for each rule that carries $ options; shouldBlock, getOptions and
     * isPopupBlocked test these one by one, with matchesOptions checked before matchesPart.
     */
    public class FilterRule {

        public String text;
        public String lowerText;
        public String domainSuffix;
        public Matcher pattern;
        /**
         * Chooses the comparison in matchesPart: 0 matches everything, 1 a regex, 2 a host suffix,
         * 3 a host substring, 4 a host suffix plus path prefix, 5 a URL prefix, 6 a URL substring,
         * 7 a URL suffix.
         */
        public int ruleType = 0;
        public boolean otherOnly = false;
        public boolean matchCase = false;
        /**
         * Null lets any party match, true only first-party requests, false only third-party ones.
         */
        public Boolean firstPartyFlag = null;
        /**
         * Bit 1 comes from document, elemhide or generichide and bit 2 from document or
         * genericblock; only allow rules set them, and getOptions ORs them together.
         */
        public int optionFlags = 0;
        /**
         * True for rules written with the @@ prefix.
         */
        public final boolean allow;
        /**
         * Maps each resource type name to true when listed plainly or false when negated with ~.
         */
        public HashMap<String, Boolean> typeOptions = new HashMap<String, Boolean>();
        /**
         * Keys carry a leading dot; insertion order matters because the last matching entry
         * decides in matchesOptions.
         */
        public LinkedHashMap<String, Boolean> domainOptions = new LinkedHashMap<String, Boolean>();

        public FilterRule(boolean allow, String text, String options) {
            this.allow = allow;
            if (options != null) {
                final HashMap<String, Boolean> typeOptions = new HashMap<String, Boolean>();
                // object, websocket and webrtc are folded into the single name other before
                // splitting, and domain= entries are left out here and read from the raw options
                // below. Example: "script,~image,domain=a.com" gives {script=true, image=false}.
                for (String option : TextUtils.split(optionMatcher.reset(options).replaceAll("other"), ",")) {
                    boolean not = option.startsWith("~");
                    if (not) option = option.substring(1);
                    if (!option.startsWith("domain="))
                        typeOptions.put(option, !not);
                }
                this.typeOptions = typeOptions;
                // third-party and match-case are removed so they are never matched as resource
                // types. firstPartyFlag stays null when the rule has no third-party option.
                Boolean thirdPartyOption = typeOptions.remove("third-party");
                firstPartyFlag = (thirdPartyOption == null ? null : !thirdPartyOption);
                if (typeOptions.remove("match-case") != null)
                    matchCase = true;
                // Document-type names are always taken out of the type map; only their positive
                // form on an allow rule sets a flag, and on block rules or with ~ they are just
                // dropped.
                for (String option : documentTypes) {
                    Boolean value = typeOptions.remove(option);
                    if (value != null && value && allow) {
                        switch (option) {
                            case "document":
                                optionFlags |= 1;
                                optionFlags |= 2;
                                break;
                            case "elemhide":
                            case "generichide":
                                optionFlags |= 1;
                                break;
                            case "genericblock":
                                optionFlags |= 2;
                                break;
                        }
                    }
                }
                // otherOnly is set when other is the sole type and it is positive; the key is
                // removed either way so it is never compared with a request's types.
                if (typeOptions.containsKey("other")) {
                    if (typeOptions.size() == 1 && typeOptions.containsValue(true))
                        otherOnly = true;
                    typeOptions.remove("other");
                }
                final LinkedHashMap<String, Boolean> domainOptions = new LinkedHashMap<String, Boolean>();
                // Only the first domain= option is read. Each entry gets a leading dot so endsWith
                // in matchesOptions stops at a label boundary. Example:
                // "domain=example.com|~shop.example.com" gives .example.com=true then
                // .shop.example.com=false.
                final Matcher matcher = domainParamMatcher.reset(options);
                if (matcher.find()) {
                    final String value = matcher.group(1);
                    if (value != null) {
                        for (String domain : TextUtils.split(value, "\\|")) {
                            if (domain.startsWith("~"))
                                domainOptions.put("." + domain.substring(1), false);
                            else
                                domainOptions.put("." + domain, true);
                        }
                    }
                }
                domainOptions.remove("");
                this.domainOptions = domainOptions;
            }
            // Null or empty text leaves ruleType 0, so the rule matches every URL and only its
            // options decide.
            if (text != null && text.length() > 0) {
                String ruleText;
                // "||ads." becomes type 3 with ".ads.", tested with contains, so the dotted host
                // ".x.ads.example" matches.
                if (anchorSubdomainMatcher.reset(text).find()) {
                    ruleType = 3;
                    domainSuffix = "." + anchorSubdomainMatcher.group(1);
                } else if (anchorDomainMatcher.reset(text).find()) {
                    ruleType = 2;
                    domainSuffix = "." + anchorDomainMatcher.group(1);
                } else {
                    // Text between slashes is compiled as written; text stays null for this type,
                    // and the early return skips the wildcard handling below.
                    if (regexRuleMatcher.reset(text).matches()) {
                        ruleText = regexRuleMatcher.group(1);
                        if (ruleText != null) {
                            ruleType = 1;
                            pattern = Pattern.compile(ruleText).matcher("");
                        }
                        return;
                    }
                    ruleText = text;
                    // A trailing * is dropped because the substring and prefix tests already allow
                    // anything after the text.
                    if (ruleText.endsWith("*"))
                        ruleText = ruleText.substring(0, ruleText.length() - 1);
                    // Any remaining wildcard or separator needs the converted regex, type 1.
                    if (ruleText.contains("*") || ruleText.contains("^")) {
                        ruleType = 1;
                        ruleText = regexConverter.toRegex(ruleText);
                        pattern = Pattern.compile(ruleText).matcher("");
                    } else {
                        // For a || rule without wildcards, group 1 is everything before the first
                        // slash and group 2 the rest. Example: "||ads.example/banner" gives
                        // ".ads.example" and "/banner", tested as a path prefix.
                        if (ruleText.startsWith("||")) {
                            if (domainOptionMatcher.reset(ruleText).find()) {
                                final String domain = domainOptionMatcher.group(1);
                                ruleText = domainOptionMatcher.group(2);
                                if (domain == null || ruleText == null)
                                    return;
                                ruleType = 4;
                                domainSuffix = "." + domain;
                            } else {
                                return;
                            }
                        } else {
                            // A leading single bar anchors at the start of the URL, a trailing one
                            // at the end, and neither means a plain substring test.
                            if (ruleText.startsWith("|")) {
                                ruleType = 5;
                                ruleText = ruleText.substring(1);
                            } else if (ruleText.endsWith("|")) {
                                ruleType = 7;
                                ruleText = ruleText.substring(0, ruleText.length() - 1);
                            } else {
                                ruleType = 6;
                            }
                        }
                        // lowerText is computed once here so the case-insensitive tests in
                        // matchesPart need not lowercase the rule for every request.
                        this.text = ruleText;
                        lowerText = ruleText.toLowerCase(Locale.ROOT);
                    }
                }
            }
        }

        // Checks the host and URL of a request against the rule's filter text.
        public boolean matchesPart(String dotHost, String path, String url, String lowerPath, String lowerUrl) {
            // dotHost starts with a dot, which makes the suffix and substring tests in cases 2 to
            // 4 line up on label boundaries; the lower forms are compared unless match-case was
            // set, and only case 4 uses the path.
            switch (ruleType) {
                case 0:
                    return true;
                case 1:
                    return pattern.reset(url).find();
                case 2:
                    return dotHost.endsWith(domainSuffix);
                case 3:
                    return dotHost.contains(domainSuffix);
                case 4:
                    return dotHost.endsWith(domainSuffix) && (matchCase ? path.startsWith(text) : lowerPath.startsWith(lowerText));
                case 5:
                    return matchCase ? url.startsWith(text) : lowerUrl.startsWith(lowerText);
                case 6:
                    return matchCase ? url.contains(text) : lowerUrl.contains(lowerText);
                case 7:
                    return matchCase ? url.endsWith(text) : lowerUrl.endsWith(lowerText);
            }
            return false;
        }

        // Checks the rule's party, domain and resource type options against a request.
        public boolean matchesOptions(String dotHost, HashSet<String> resourceTypes, boolean firstParty) {
            // Callers pass the dotted host of the page as dotHost, so domain options are judged
            // against the site, not the request host. Checks run as party, then domains, then
            // types, and any of them can reject.
            boolean processed = false, matched = false;
            // Once a rule has any document flag the party and other-only checks are skipped, so
            // such exceptions apply to first- and third-party requests alike.
            if (optionFlags == 0) {
                if (otherOnly)
                    return false;
                if (firstPartyFlag != null && firstPartyFlag != firstParty)
                    return false;
            }
            if (domainOptions.size() > 0) {
                // Every entry is tested, and the last one in insertion order whose key ends the
                // host decides. With no entry matching, the rule applies only if every listed
                // domain is an exclusion: domain=~shop.example applies everywhere except there,
                // while domain=example.com applies nowhere else.
                for (Map.Entry<String, Boolean> entry : domainOptions.entrySet()) {
                    if (dotHost.endsWith(entry.getKey())) {
                        processed = true;
                        matched = entry.getValue();
                    }
                }
                if (!processed && !domainOptions.containsValue(true))
                    matched = true;
            } else
                matched = true;
            if (!matched)
                return false;
            // A null type set, as getOptions passes, skips this check. containsKey ignores the
            // true/false value, so a negated type counts as listed. Allow rules: with a positive
            // type one listed request type suffices, with only negated types one unlisted request
            // type suffices. Block rules: with a positive type every request type must be listed,
            // with only negated types none may be. Example: types {font, script, xmlhttprequest}
            // against option script: an allow rule applies, a block rule does not because font is
            // unlisted.
            if (resourceTypes != null && typeOptions.size() > 0) {
                if (allow) {
                    if (typeOptions.containsValue(true)) {
                        for (String type : resourceTypes) {
                            if (typeOptions.containsKey(type)) {
                                return true;
                            }
                        }
                    } else {
                        for (String type : resourceTypes) {
                            if (!typeOptions.containsKey(type)) {
                                return true;
                            }
                        }
                    }
                    return false;
                } else {
                    if (typeOptions.containsValue(true)) {
                        for (String type : resourceTypes) {
                            if (!typeOptions.containsKey(type)) {
                                return false;
                            }
                        }
                    } else {
                        for (String type : resourceTypes) {
                            if (typeOptions.containsKey(type)) {
                                return false;
                            }
                        }
                    }
                    return true;
                }
            }
            return true;
        }
    }

    /**
     * Reduces one request to what the rule checks need: a guessed set of resource types from
     * method and headers, the URL and path in original and lower case, dotted forms of the request
     * and page hosts, and whether the two share a registrable domain.
     */
    public class RequestContext {

        public final String url;
        public final String lowerUrl;
        public final String host;
        public final String dotHost;
        public final String dotSiteHost;
        public final String path;
        public final String lowerPath;
        public final boolean firstParty;
        /**
         * Not final because isPopupBlocked replaces it with a popup-only set.
         */
        public HashSet<String> types;

        public RequestContext(WebResourceRequest request, String siteHost) {
            HashSet<String> types = new HashSet<String>();
            Map<String, String> headers = request.getRequestHeaders();
            String accept, origin, range, method, contentType, acceptEncoding, path, resourceType = null;
            method = request.getMethod();
            path = request.getUrl().getPath();
            accept = headers.get("Accept");
            range = headers.get("Range");
            origin = headers.get("Origin");
            contentType = headers.get("Content-Type");
            acceptEncoding = headers.get("Accept-Encoding");
            if (accept == null) accept = "";
            if (acceptEncoding == null) acceptEncoding = "";
            if (contentType == null) contentType = "";
            // Removing these six names leaves headers.size() counting only other headers, which
            // the GET branch below treats as the sign of a script-made request.
            for (String name : requestHeaderNames) {
                headers.remove(name);
            }
            // The first fitting test wins, in this order: Accept type, then a Range header or
            // identity encoding as media, then GET with path hints, then any other method as
            // xmlhttprequest.
            if (accept.startsWith("text/html")) {
                resourceType = (request.isForMainFrame() ? "document" : "subdocument");
            } else if (accept.startsWith("text/css")) {
                resourceType = "stylesheet";
            } else if (accept.startsWith("image/")) {
                resourceType = "image";
            } else if (range != null || acceptEncoding.startsWith("identity")) {
                resourceType = "media";
            } else if (method.equals("GET")) {
                if (origin != null) {
                    if (fontPathMatcher.reset(path).matches())
                        resourceType = "font";
                } else if (path.endsWith(".js"))
                    resourceType = "script";
                if (headers.size() > 0) {
                    resourceType = "xmlhttprequest";
                } else {
                    if (resourceType == null) {
                        types.add("font");
                        types.add("script");
                        resourceType = "xmlhttprequest";
                    }
                }
            } else {
                // A POST with Origin and a text/plain body also gets ping, besides xmlhttprequest.
                if (method.equals("POST") && origin != null && contentType.startsWith("text/plain"))
                    types.add("ping");
                resourceType = "xmlhttprequest";
            }
            types.add(resourceType);
            this.types = types;
            final Uri uri = request.getUrl();
            url = uri.toString();
            final String host = uri.getHost();
            this.host = host;
            dotHost = "." + host;
            // getEffectiveTldPlusOne can return null, and firstParty is then false.
            final String requestDomain = publicSuffixes.getEffectiveTldPlusOne(host);
            this.path = path = uri.getPath();
            // A null site host, as getOptions passes, makes the request its own site, so
            // firstParty is true whenever its domain resolves.
            if (siteHost == null)
                siteHost = host;
            dotSiteHost = "." + siteHost;
            final String siteDomain = publicSuffixes.getEffectiveTldPlusOne(siteHost);
            lowerPath = path.toLowerCase(Locale.ROOT);
            lowerUrl = url.toLowerCase(Locale.ROOT);
            firstParty = (requestDomain != null && requestDomain.equals(siteDomain));
        }
    }

    /**
     * One block and one allow list for each shape loadFilters sorts a plain rule into; each holds
     * regex fragments, each followed by a |, which compile joins into the Matcher fields below.
     */
    public final StringBuilder regexBlockPatterns = new StringBuilder();
    public final StringBuilder regexAllowPatterns = new StringBuilder();
    public final StringBuilder urlBlockPatterns = new StringBuilder();
    public final StringBuilder urlAllowPatterns = new StringBuilder();
    public final StringBuilder domainBlockPatterns = new StringBuilder();
    public final StringBuilder domainAllowPatterns = new StringBuilder();
    public final StringBuilder domainSuffixBlockPatterns = new StringBuilder();
    public final StringBuilder domainSuffixAllowPatterns = new StringBuilder();
    public final StringBuilder substringBlockPatterns = new StringBuilder();
    public final StringBuilder substringAllowPatterns = new StringBuilder();
    public final StringBuilder anchorBlockPatterns = new StringBuilder();
    public final StringBuilder anchorAllowPatterns = new StringBuilder();
    /**
     * Each stays null when its list was empty, or for the two regex matchers when the joined text
     * fails to compile; shouldBlock skips null ones.
     */
    public Matcher regexBlockMatcher;
    public Matcher regexAllowMatcher;
    public Matcher domainBlockMatcher;
    public Matcher domainAllowMatcher;
    public Matcher domainSuffixBlockMatcher;
    public Matcher domainSuffixAllowMatcher;
    public Matcher urlBlockMatcher;
    public Matcher urlAllowMatcher;
    public Matcher substringBlockMatcher;
    public Matcher substringAllowMatcher;
    public Matcher anchorBlockMatcher;
    public Matcher anchorAllowMatcher;

    /**
     * Accepts "||" plus a host of letters, digits, _, - and . with at most one trailing ^; the
     * subdomain form below instead requires the host to end with a dot.
     */
    public final Matcher anchorDomainMatcher = Pattern.compile("^\\|\\|([A-Za-z0-9\\_\\-\\.]+)\\^?$").matcher("");
    public final Matcher anchorSubdomainMatcher = Pattern.compile("^\\|\\|([A-Za-z0-9\\_\\-\\.]+\\.)$").matcher("");
    /**
     * Group 1 takes the host up to the first slash, group 2 the rest, which must be at least one
     * character.
     */
    public final Matcher domainOptionMatcher = Pattern.compile("^\\|\\|([^\\/]+)(.+)$").matcher("");
    /**
     * The greedy first group makes the split happen at the last $. Example:
     * "||ads.example^$script,third-party" gives "||ads.example^" and "script,third-party".
     */
    public final Matcher optionsMatcher = Pattern.compile("^(.*)(\\$([^\\$]+))$").matcher("");
    public final Matcher domainParamMatcher = Pattern.compile("domain\\=([^\\,]+)").matcher("");
    /**
     * Groups are an optional domain list, an optional marker ?, @ or $ between the two # signs,
     * and the selector. Example: "example.com#@#.ad" gives "example.com", "@" and ".ad".
     */
    public final Matcher elementHideMatcher = Pattern.compile("^([^\\#]+)?\\#([\\?\\@\\$])?\\#(.+)$").matcher("");
    public final Matcher regexRuleMatcher = Pattern.compile("^\\/(.+)\\/$").matcher("");

    public final RegexConverter regexConverter;
    public final OkHttpClient httpClient;
    public final PublicSuffixDatabase publicSuffixes;
    /**
     * These request headers are read or expected by RequestContext and removed before counting the
     * rest.
     */
    public final String[] requestHeaderNames;
    public final String[] documentTypes;
    /**
     * Raw resources read whole at construction; readAll turns a read failure into an empty string.
     */
    public final String stopList;
    public final String neonList;
    public final String initScript;
    public final BrowserActivity activity;

    public final Matcher fontPathMatcher;
    /**
     * Renames these type names to other inside the options text before it is split.
     */
    public final Matcher optionMatcher;
    /**
     * Matches whole lines in brackets, which loadFilters skips as list headers.
     */
    public final Matcher bracketedMatcher;

    /**
     * Selectors from ## rules with no domain list; getHideStylesheet applies them on every host
     * unless an exception for that host names the same selector.
     */
    public final HashSet<String> globalHideSelectors;
    /**
     * These four maps are keyed by the bare domain text from the rule, without a leading dot,
     * which is the form collectDomains looks up.
     */
    public final HashMap<String, HashSet<String>> domainBlockSets;
    public final HashMap<String, HashSet<String>> domainExceptionSets;
    public final HashMap<String, HashSet<String>> genericHideSets;
    public final HashMap<String, HashSet<String>> documentSets;
    /**
     * Linked sets keep file order, so the first matching rule in list order decides.
     */
    public final LinkedHashSet<FilterRule> blockRules;
    public final LinkedHashSet<FilterRule> exceptionRules;

    /**
     * Set by compile once every pattern list has been turned into Matchers.
     */
    public boolean compiled = false;

    /**
     * Every field is assigned before the updater is started at the end, since it receives this
     * instance.
     */
    public FilterEngine(BrowserActivity activity) {
        this.activity = activity;

        regexConverter = new RegexConverter();
        httpClient = new OkHttpClient();
        publicSuffixes = new PublicSuffixDatabase();

        stopList = readAll(activity.getResources().openRawResource(R.raw.stop));
        neonList = readAll(activity.getResources().openRawResource(R.raw.neon));
        // The %neon% placeholder in the init script is replaced with the activity's randomId.
        initScript = readAll(activity.getResources().openRawResource(R.raw.init)).replace("%neon%", activity.randomId);

        documentTypes = new String[]{"document", "elemhide", "generichide", "genericblock"};
        requestHeaderNames = new String[]{"User-Agent", "Referer", "Origin", "Accept", "Range", "Accept-Encoding"};

        fontPathMatcher = Pattern.compile(".+\\.(ttf|otf|eot|svg|woff2?)$", Pattern.CASE_INSENSITIVE).matcher("");
        optionMatcher = Pattern.compile("(object|websocket|webrtc)").matcher("");
        bracketedMatcher = Pattern.compile("^\\[.+\\]$").matcher("");

        globalHideSelectors = new HashSet<String>();
        domainBlockSets = new HashMap<String, HashSet<String>>();
        domainExceptionSets = new HashMap<String, HashSet<String>>();
        genericHideSets = new HashMap<String, HashSet<String>>();
        documentSets = new HashMap<String, HashSet<String>>();
        blockRules = new LinkedHashSet<FilterRule>();
        exceptionRules = new LinkedHashSet<FilterRule>();

        new EasyListUpdater(this).start();
    }

    /**
     * The file EasyList/<name> holds the path of the last verified download rather than the list
     * itself; this reads that path and returns the file only if it exists, otherwise null,
     * including on any exception.
     */
    public final File getCachedFile(String name) {
        try {
            File config = new File(activity.getFilesDir(), "EasyList/" + name);
            if (config.exists() && config.isFile()) {
                File value;
                FileInputStream inputStream = new FileInputStream(config);
                value = new File(DownloadHelper.readToString(inputStream));
                if (value.exists() && value.isFile()) {
                    return value;
                }
            }
        } catch (Exception w) {
        }
        return null;
    }

    /**
     * Returns one Bundle per key of the JSON index, holding its link and hash strings. A non-200
     * status or missing body gives an empty map, and an exception partway through, such as a
     * missing field, returns the entries collected so far.
     */
    public static HashMap<String, Bundle> fetchIndex(FilterEngine easyList) {
        HashMap<String, Bundle> result = new HashMap<>();
        try {
            Request.Builder builder = new Request.Builder();
            Request httpRequest = builder.url("https://api.filters.example/easylist.json").build();
            Response httpResponse = easyList.httpClient.newCall(httpRequest).execute();
            ResponseBody body = httpResponse.body();
            if (httpResponse.code() == 200 && body != null) {
                JSONObject object = new JSONObject(body.string());
                Iterator<String> iterator = object.keys();
                String key;
                Bundle bundle;
                while (iterator.hasNext()) {
                    key = iterator.next();
                    JSONObject service = object.getJSONObject(key);
                    bundle = new Bundle();
                    bundle.putString("link", service.getString("link"));
                    bundle.putString("hash", service.getString("hash"));
                    result.put(key, bundle);
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns true without downloading when the current copy's hash already equals the index hash,
     * and false when the key is absent, a field is missing or anything throws.
     */
    public static boolean downloadList(FilterEngine easyList, HashMap<String, Bundle> index, String key) {
        Bundle bundle;
        String link, hash;
        bundle = index.get(key);
        if (bundle != null) {
            try {
                link = bundle.getString("link");
                hash = bundle.getString("hash");
                if (link != null && hash != null) {
                    File current = easyList.getCachedFile(key);
                    if (current != null && hash.equals(CodecUtil.fileHash(current)))
                        return true;
                    FileOutputStream outputStream;
                    // A timestamped name keeps a new download from overwriting the copy the
                    // pointer file still names.
                    File file = new File(easyList.activity.getFilesDir(), "EasyList/" + key + "_" + System.currentTimeMillis());
                    outputStream = new FileOutputStream(file);
                    boolean saved = false;
                    Response httpResponse = null;
                    try {
                        Request.Builder builder = new Request.Builder();
                        Request httpRequest = builder.url(link).build();
                        httpResponse = easyList.httpClient.newCall(httpRequest).execute();
                        ResponseBody body = httpResponse.body();
                        // The pointer file is rewritten to the new path only after the body was
                        // fully copied and its hash equals the index hash; saved is whatever that
                        // write reports.
                        if (httpResponse.code() == 200 && body != null && DownloadHelper.copyStream(body.byteStream(), outputStream) && hash.equals(CodecUtil.fileHash(file))) {
                            saved = DownloadHelper.writeBytes(new File(easyList.activity.getFilesDir(), "EasyList/" + key), file.getAbsolutePath().getBytes());
                        }
                    } finally {
                        outputStream.close();
                        if (httpResponse != null)
                            httpResponse.close();
                        // a copy that the pointer file doesn't name is removed
                        if (!saved)
                            file.delete();
                    }
                    return saved;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Reads one list file and routes each line: element hiding rules to the selector maps, rules
     * with $ options to the FilterRule sets, and the rest to a pattern list chosen by shape. A
     * null file does nothing. Pattern lists only grow here, so compile must follow the last call.
     */
    public static void loadFilters(FilterEngine easyList, File config) throws IOException {
        if (config != null) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(config)))) {
                while (reader.ready()) {
                    String filter = reader.readLine().trim();
                    boolean allow = false;
                    // @@ marks an exception; the rest of the line is parsed the same way as a
                    // blocking rule.
                    if (filter.startsWith("@@")) {
                        allow = true;
                        filter = filter.substring(2);
                    }
                    // Skips empty lines, "!" comments, "[...]" header lines and $csp rules.
                    if (filter.isEmpty() || filter.startsWith("!") || easyList.bracketedMatcher.reset(filter).matches() || filter.contains("$csp=")) {
                        continue;
                    }
                    // Any line this pattern matches is consumed here, stored or not, because the
                    // branch always ends in continue.
                    if (easyList.elementHideMatcher.reset(filter).find()) {
                        String domainPattern = easyList.elementHideMatcher.group(1);
                        String prefix = easyList.elementHideMatcher.group(2);
                        String selector = easyList.elementHideMatcher.group(3);
                        if (selector != null) {
                            // Without a domain list a hiding selector applies everywhere, so it goes
                            // to globalHideSelectors; other markers without one are skipped.
                            if (domainPattern != null) {
                                // Commas separate domains and ~ marks an exclusion; a later entry
                                // for the same domain overwrites an earlier one.
                                final HashMap<String, Boolean> domainMap = new HashMap<>();
                                for (String option : TextUtils.split(domainPattern, ",")) {
                                    Boolean value = true;
                                    if (option.startsWith("~")) {
                                        option = option.substring(1);
                                        value = false;
                                    }
                                    domainMap.put(option, value);
                                }
                                domainMap.remove("");
                                for (Map.Entry<String, Boolean> entry : domainMap.entrySet()) {
                                    // A plain ## rule gets marker !, meaning hide.
                                    if (prefix == null)
                                        prefix = "!";
                                    String marker = prefix;
                                    // an excluded domain turns a hiding rule into an exception and back
                                    if (!entry.getValue()) {
                                        switch (prefix) {
                                            case "!":
                                                marker = "@";
                                                break;
                                            case "@":
                                                marker = "!";
                                                break;
                                        }
                                    }
                                    HashSet<String> set;
                                    // Markers choose the map: ? genericHideSets, @
                                    // domainExceptionSets, ! domainBlockSets, $ documentSets. The
                                    // first selector for a domain is passed to a new set, and
                                    // continue skips the add below. Example:
                                    // "example.com,~shop.example.com##.ad" puts .ad under
                                    // example.com in domainBlockSets and under shop.example.com in
                                    // domainExceptionSets.
                                    switch (marker) {
                                        case "?":
                                            set = easyList.genericHideSets.get(entry.getKey());
                                            if (set == null) {
                                                easyList.genericHideSets.put(entry.getKey(), new HiddenSelectorSet(easyList, selector));
                                                continue;
                                            }
                                            break;
                                        case "@":
                                            set = easyList.domainExceptionSets.get(entry.getKey());
                                            if (set == null) {
                                                easyList.domainExceptionSets.put(entry.getKey(), new AllowedHostSet(easyList, selector));
                                                continue;
                                            }
                                            break;
                                        case "!":
                                            set = easyList.domainBlockSets.get(entry.getKey());
                                            if (set == null) {
                                                easyList.domainBlockSets.put(entry.getKey(), new BlockedHostSet(easyList, selector));
                                                continue;
                                            }
                                            break;
                                        case "$":
                                            set = easyList.documentSets.get(entry.getKey());
                                            if (set == null) {
                                                easyList.documentSets.put(entry.getKey(), new FilterRuleSet(easyList, selector));
                                                continue;
                                            }
                                            break;
                                        default:
                                            continue;
                                    }
                                    set.add(selector);
                                }
                            } else if (prefix == null) {
                                easyList.globalHideSelectors.add(selector);
                                continue;
                            }
                        }
                        continue;
                    }
                    // Any rule carrying $ options becomes a FilterRule; since this test comes
                    // first, "/ads/$script" is kept as a rule object rather than joined into a
                    // regex list.
                    if (easyList.optionsMatcher.reset(filter).find()) {
                        (allow ? easyList.exceptionRules : easyList.blockRules).add(easyList.new FilterRule(allow, easyList.optionsMatcher.group(1), easyList.optionsMatcher.group(3)));
                        continue;
                    }
                    final String expression;
                    // A whole-line /.../ regex is appended as written to the regex list.
                    if (easyList.regexRuleMatcher.reset(filter).matches()) {
                        expression = easyList.regexRuleMatcher.group(1);
                        (allow ? easyList.regexAllowPatterns : easyList.regexBlockPatterns).append(expression).append("|");
                        continue;
                    }
                    final StringBuilder patterns;
                    // Shapes, checked in order: "||ads." goes to the domain list, "||ads.example^"
                    // to the suffix list, any other || rule to the url list with the bars
                    // stripped, and the rest by content.
                    if (easyList.anchorSubdomainMatcher.reset(filter).find()) {
                        patterns = allow ? easyList.domainAllowPatterns : easyList.domainBlockPatterns;
                        expression = easyList.regexConverter.toRegex(easyList.anchorSubdomainMatcher.group(1));
                    } else {
                        if (easyList.anchorDomainMatcher.reset(filter).find()) {
                            patterns = allow ? easyList.domainSuffixAllowPatterns : easyList.domainSuffixBlockPatterns;
                            expression = easyList.regexConverter.toRegex(easyList.anchorDomainMatcher.group(1));
                        } else {
                            if (filter.startsWith("||")) {
                                patterns = allow ? easyList.urlAllowPatterns : easyList.urlBlockPatterns;
                                expression = easyList.regexConverter.toRegex(filter.substring(2));
                            } else {
                                // Text with a bar or wildcard goes to the substring lists and
                                // plain text to the anchor lists; both are later matched with find
                                // against the whole URL.
                                if (filter.contains("|") || filter.contains("*"))
                                    patterns = allow ? easyList.substringAllowPatterns : easyList.substringBlockPatterns;
                                else
                                    patterns = allow ? easyList.anchorAllowPatterns : easyList.anchorBlockPatterns;
                                expression = easyList.regexConverter.toRegex(filter);
                            }
                        }
                    }
                    patterns.append(expression).append("|");
                }
            }
        }
    }

    // Each pattern list ends with a "|" separator that is cut off before compiling.
    public static void compile(FilterEngine easyList) {
        // Trimming the trailing | avoids an empty last branch, which would match every string;
        // since this trims one character per call, compile must run only once per set of loaded
        // lists.
        if (easyList.regexBlockPatterns.length() > 0) {
            easyList.regexBlockPatterns.setLength(easyList.regexBlockPatterns.length() - 1);
            // Only the two lists of written-out regexes are guarded; a syntax error leaves the
            // matcher null, so those rules are skipped instead of compile failing.
            try {
                easyList.regexBlockMatcher = Pattern.compile("(" + easyList.regexBlockPatterns.toString() + ")", Pattern.CASE_INSENSITIVE).matcher("");
            } catch (Exception ex) {
                easyList.regexBlockMatcher = null;
            }
        }
        if (easyList.regexAllowPatterns.length() > 0) {
            easyList.regexAllowPatterns.setLength(easyList.regexAllowPatterns.length() - 1);
            try {
                easyList.regexAllowMatcher = Pattern.compile("(" + easyList.regexAllowPatterns.toString() + ")", Pattern.CASE_INSENSITIVE).matcher("");
            } catch (Exception ex) {
                easyList.regexAllowMatcher = null;
            }
        }
        if (easyList.domainBlockPatterns.length() > 0) {
            easyList.domainBlockPatterns.setLength(easyList.domainBlockPatterns.length() - 1);
            // Used with find on the bare host: "^(.+\.)?(ads\.)" matches "ads.example" and
            // "x.ads.example".
            easyList.domainBlockMatcher = Pattern.compile("^(.+\\.)?(" + easyList.domainBlockPatterns.toString() + ")", Pattern.CASE_INSENSITIVE).matcher("");
        }
        if (easyList.domainAllowPatterns.length() > 0) {
            easyList.domainAllowPatterns.setLength(easyList.domainAllowPatterns.length() - 1);
            easyList.domainAllowMatcher = Pattern.compile("^(.+\\.)?(" + easyList.domainAllowPatterns.toString() + ")", Pattern.CASE_INSENSITIVE).matcher("");
        }
        if (easyList.domainSuffixBlockPatterns.length() > 0) {
            easyList.domainSuffixBlockPatterns.setLength(easyList.domainSuffixBlockPatterns.length() - 1);
            // Used with matches on the bare host, so "(.+\.)?(ads\.example)$" accepts
            // "ads.example" and "cdn.ads.example" but not "badads.example".
            easyList.domainSuffixBlockMatcher = Pattern.compile("(.+\\.)?(" + easyList.domainSuffixBlockPatterns.toString() + ")$", Pattern.CASE_INSENSITIVE).matcher("");
        }
        if (easyList.domainSuffixAllowPatterns.length() > 0) {
            easyList.domainSuffixAllowPatterns.setLength(easyList.domainSuffixAllowPatterns.length() - 1);
            easyList.domainSuffixAllowMatcher = Pattern.compile("(.+\\.)?(" + easyList.domainSuffixAllowPatterns.toString() + ")$", Pattern.CASE_INSENSITIVE).matcher("");
        }
        if (easyList.urlBlockPatterns.length() > 0) {
            easyList.urlBlockPatterns.setLength(easyList.urlBlockPatterns.length() - 1);
            easyList.urlBlockMatcher = Pattern.compile("^https?\\:\\/\\/([^\\/]+\\.)?(" + easyList.urlBlockPatterns.toString() + ").*", Pattern.CASE_INSENSITIVE).matcher("");
        }
        if (easyList.urlAllowPatterns.length() > 0) {
            easyList.urlAllowPatterns.setLength(easyList.urlAllowPatterns.length() - 1);
            easyList.urlAllowMatcher = Pattern.compile("^https?\\:\\/\\/([^\\/]+\\.)?(" + easyList.urlAllowPatterns.toString() + ").*", Pattern.CASE_INSENSITIVE).matcher("");
        }
        if (easyList.substringBlockPatterns.length() > 0) {
            easyList.substringBlockPatterns.setLength(easyList.substringBlockPatterns.length() - 1);
            easyList.substringBlockMatcher = Pattern.compile("(" + easyList.substringBlockPatterns.toString() + ")", Pattern.CASE_INSENSITIVE).matcher("");
        }
        if (easyList.substringAllowPatterns.length() > 0) {
            easyList.substringAllowPatterns.setLength(easyList.substringAllowPatterns.length() - 1);
            easyList.substringAllowMatcher = Pattern.compile("(" + easyList.substringAllowPatterns.toString() + ")", Pattern.CASE_INSENSITIVE).matcher("");
        }
        if (easyList.anchorBlockPatterns.length() > 0) {
            easyList.anchorBlockPatterns.setLength(easyList.anchorBlockPatterns.length() - 1);
            easyList.anchorBlockMatcher = Pattern.compile("(" + easyList.anchorBlockPatterns.toString() + ")", Pattern.CASE_INSENSITIVE).matcher("");
        }
        if (easyList.anchorAllowPatterns.length() > 0) {
            easyList.anchorAllowPatterns.setLength(easyList.anchorAllowPatterns.length() - 1);
            easyList.anchorAllowMatcher = Pattern.compile("(" + easyList.anchorAllowPatterns.toString() + ")", Pattern.CASE_INSENSITIVE).matcher("");
        }
        easyList.compiled = true;
    }

    /**
     * The order is exception FilterRules, compiled allow matchers, compiled block matchers, then
     * block FilterRules, and the first hit decides, so any exception outranks any block.
     */
    public boolean shouldBlock(WebResourceRequest request, String siteHost) {
        RequestContext context = new RequestContext(request, siteHost);
        // From here siteHost is the dotted page host, used only for the domain options of
        // FilterRules.
        siteHost = context.dotSiteHost;
        for (FilterRule filterRule : exceptionRules) {
            if (filterRule.matchesOptions(siteHost, context.types, context.firstParty) && filterRule.matchesPart(context.dotHost, context.path, context.url, context.lowerPath, context.lowerUrl)) {
                return false;
            }
        }
        String url = context.url;
        String host = context.host;
        // Domain and suffix matchers get the host without its dot; the other kinds get the full
        // URL.
        if ((regexAllowMatcher != null && regexAllowMatcher.reset(url).find()) || (domainAllowMatcher != null && domainAllowMatcher.reset(host).find()) || (domainSuffixAllowMatcher != null && domainSuffixAllowMatcher.reset(host).matches()) || (urlAllowMatcher != null && urlAllowMatcher.reset(url).matches()) || (substringAllowMatcher != null && substringAllowMatcher.reset(url).find()) || (anchorAllowMatcher != null && anchorAllowMatcher.reset(url).find())) {
            return false;
        }
        url = context.url;
        host = context.host;
        if ((regexBlockMatcher != null && regexBlockMatcher.reset(url).find()) || (domainBlockMatcher != null && domainBlockMatcher.reset(host).find()) || (domainSuffixBlockMatcher != null && domainSuffixBlockMatcher.reset(host).matches()) || (urlBlockMatcher != null && urlBlockMatcher.reset(url).matches()) || (substringBlockMatcher != null && substringBlockMatcher.reset(url).find()) || (anchorBlockMatcher != null && anchorBlockMatcher.reset(url).find())) {
            return true;
        }
        for (FilterRule filterRule : blockRules) {
            if (filterRule.matchesOptions(siteHost, context.types, context.firstParty) && filterRule.matchesPart(context.dotHost, context.path, context.url, context.lowerPath, context.lowerUrl)) {
                return true;
            }
        }
        return false;
    }

    /**
     * ORs optionFlags of every matching exception rule. Passing null types skips type options, and
     * the null site makes the request's own host the subject of domain options. The loop stops
     * early once both bits are set, since later rules cannot add to them.
     */
    public int getOptions(WebResourceRequest request) {
        RequestContext context = new RequestContext(request, null);
        int options = 0;
        for (FilterRule filterRule : exceptionRules) {
            if (filterRule.matchesOptions(context.dotSiteHost, null, context.firstParty) && filterRule.matchesPart(context.dotHost, context.path, context.url, context.lowerPath, context.lowerUrl)) {
                options |= filterRule.optionFlags;
                if ((options & 1) != 0 && (options & 2) != 0)
                    return options;
            }
        }
        return options;
    }

    public boolean isPopupBlocked(WebResourceRequest request, String mainSiteHost) {
        RequestContext context = new RequestContext(request, mainSiteHost);
        // Replacing the types with popup alone means rules with positive types apply only if they
        // list popup, while rules without type options still apply.
        context.types = new HashSet<String>() {{
            add("popup");
        }};
        // Only the FilterRule sets are consulted; the compiled pattern matchers play no part in
        // popup decisions.
        for (FilterRule filterRule : exceptionRules) {
            if (filterRule.matchesOptions(context.dotSiteHost, context.types, context.firstParty) && filterRule.matchesPart(context.dotHost, context.path, context.url, context.lowerPath, context.lowerUrl)) {
                return false;
            }
        }
        for (FilterRule filterRule : blockRules) {
            if (filterRule.matchesOptions(context.dotSiteHost, context.types, context.firstParty) && filterRule.matchesPart(context.dotHost, context.path, context.url, context.lowerPath, context.lowerUrl)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks up the host and each parent domain above the top label. Example: "a.b.example.com"
     * looks up "example.com", "b.example.com" and "a.b.example.com"; a single-label host gives no
     * lookups and an empty result.
     */
    public final HashSet<String> collectDomains(String host, HashMap<String, HashSet<String>> source) {
        final HashSet<String> selectors = new HashSet<String>();
        final ArrayList<String> suffixes = new ArrayList<String>();
        final ArrayList<String> parts = new ArrayList<String>(Arrays.asList(TextUtils.split(host, "\\.")));
        int length = parts.size();
        for (int i = length - 2; i >= 0; i--) {
            suffixes.add(TextUtils.join(".", parts.subList(i, length)));
        }
        for (String domain : suffixes) {
            HashSet<String> set = source.get(domain);
            if (set != null) {
                selectors.addAll(set);
            }
        }
        return selectors;
    }

    /**
     * Example: global ".ad" and host selector "#banner" give ".ad,#banner{display:none
     * !important}". Returns null when no selector is left.
     */
    public InputStream getHideStylesheet(String host) {
        final StringBuilder builder = new StringBuilder();
        final HashSet<String> exceptionSet = collectDomains(host, domainExceptionSets);
        // Exceptions for this host remove only global selectors; selectors from domainBlockSets
        // are added without that check.
        for (String selector : globalHideSelectors) {
            if (!exceptionSet.contains(selector)) {
                builder.append(selector).append(",");
            }
        }
        for (String selector : collectDomains(host, domainBlockSets)) {
            builder.append(selector).append(",");
        }
        if (builder.length() > 0) {
            // The comma after the last selector is cut before the declaration is appended.
            builder.setLength(builder.length() - 1);
            return new ByteArrayInputStream((builder.toString() + "{display:none !important}").getBytes());
        }
        return null;
    }

    /**
     * Reads the stream in 16 KB chunks, closes it and decodes the bytes with the default charset;
     * any failure returns an empty string.
     */
    public final String readAll(InputStream stream) {
        try {
            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            final byte[] buffer = new byte[16384];
            int count;
            while ((count = stream.read(buffer)) > -1) {
                output.write(buffer, 0, count);
                output.flush();
            }
            stream.close();
            output.close();
            return output.toString();
        } catch (Exception ex) {
            return "";
        }
    }
}
