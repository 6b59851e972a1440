package app.signin;

import android.text.util.Linkify;

import java.util.regex.Matcher;

/**
 * Shared stateless instance; it ignores both the match and the original url.
 */
public final class EmptyUrlTransformFilter implements Linkify.TransformFilter {
  public static final EmptyUrlTransformFilter INSTANCE = new EmptyUrlTransformFilter();

  // Every matched link gets an empty URL
  @Override public String transformUrl(Matcher match, String url) { return ""; }
}
