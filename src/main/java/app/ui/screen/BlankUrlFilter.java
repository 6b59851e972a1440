/*
 * Shared stateless Linkify transform filter that turns every matched link's URL into an empty
 * string, whatever the match.
 */
package app.ui.screen;

import android.text.util.Linkify;

import java.util.regex.Matcher;

public final class BlankUrlFilter implements Linkify.TransformFilter {

    public static final BlankUrlFilter INSTANCE;

    @Override
    public final String transformUrl(final Matcher match, String url) {
        return "";
    }

    static {
        INSTANCE = new BlankUrlFilter();
    }

}
