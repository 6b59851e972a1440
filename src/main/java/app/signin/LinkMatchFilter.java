package app.signin;

import android.text.util.Linkify;

public final class LinkMatchFilter implements Linkify.MatchFilter {
  public static final LinkMatchFilter INSTANCE = new LinkMatchFilter();

  // Rejects matches that directly follow a colon
  @Override public boolean acceptMatch(CharSequence s, int start, int end) {
    // Requires start of at least 1; index 0 makes charAt(-1) throw.
    return s.charAt(start - 1) != ':';
  }
}
