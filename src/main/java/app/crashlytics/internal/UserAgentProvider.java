/*
 * Produces a user-agent string from a fixed list of libraries, formatted once at construction,
 * followed by whatever libraries are currently in the set held by a CrashlyticsHelper. Each call
 * rereads that set, so libraries added later still appear.
 */
package app.crashlytics.internal;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public final class UserAgentProvider implements UserAgentSource {
   public final String libraryNames;
   public final CrashlyticsHelper handler;

   public UserAgentProvider(Set<LibraryInfo> libraries, CrashlyticsHelper handler) {
      this.libraryNames = formatLibraries(libraries);
      this.handler = handler;
   }

   @Override
   public final String getUserAgent() {
      CrashlyticsHelper current = this.handler;
      Set<LibraryInfo> libraries;
      // Locks on the set object itself while wrapping it in a read-only view.
      synchronized ((Set) current.target) {
         libraries = Collections.unmodifiableSet((Set<LibraryInfo>) current.target);
      }

      // With nothing registered, the result is just the fixed part with no trailing space; for
      // example, fixed "fire-core/1.0" plus registered {kotlin/1.9} gives "fire-core/1.0
      // kotlin/1.9".
      if (libraries.isEmpty()) {
         return this.libraryNames;
      }
      StringBuilder builder = new StringBuilder().append(this.libraryNames).append(' ');
      CrashlyticsHelper registered = this.handler;
      Set<LibraryInfo> registeredLibraries;
      synchronized ((Set) registered.target) {
         registeredLibraries = Collections.unmodifiableSet((Set<LibraryInfo>) registered.target);
      }
      return builder.append(formatLibraries(registeredLibraries)).toString();
   }

   // Joins the libraries as "name/version" entries separated by spaces.
   public static String formatLibraries(Set<LibraryInfo> libraries) {
      // Entry order follows the set's iterator, and an empty set yields an empty string.
      StringBuilder builder = new StringBuilder();
      Iterator<LibraryInfo> iterator = libraries.iterator();

      while(iterator.hasNext()) {
         LibraryInfo libraryInfo = iterator.next();
         builder.append(libraryInfo.getLibraryName());
         builder.append('/');
         builder.append(libraryInfo.getVersion());
         if (iterator.hasNext()) {
            builder.append(' ');
         }
      }

      return builder.toString();
   }
}
