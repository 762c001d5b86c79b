/*
 * Pairs a URL pattern string with a domain that starts as "*".
 */
package app.filter;

public final class UrlPattern {
    public String domain;
    public String pattern;

    public UrlPattern(String urlPattern) {
        domain = "*";
        pattern = urlPattern;
    }
}
