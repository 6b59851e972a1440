package app.signin;

import android.text.util.Linkify;

public final class LinkMatchFilter implements Linkify.MatchFilter {
  public static final LinkMatchFilter INSTANCE = new LinkMatchFilter();

  // Rejects matches that directly follow a colon
  @Override public boolean acceptMatch(CharSequence s, int start, int end) {
    // A match at the very start has nothing before it.
    return start == 0 || s.charAt(start - 1) != ':';
  }
}
