/*
 * Exposes one static Matcher built from an empty pattern over empty input.
 */
package app.theme;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds a shared matcher; callers read it only to have the class initialised.
 */
public class MatcherHolder {
    public static final Matcher matcher = Pattern.compile("").matcher("");
}
