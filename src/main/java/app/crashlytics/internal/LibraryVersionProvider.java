package app.crashlytics.internal;

import android.content.Context;

import s8.v_2;

/**
 * Unlike a fixed component, the version is computed from the container's Context each time b runs.
 */
public final class LibraryVersionProvider implements s8.e_2 {
   public final String name;
   public final LibraryVersionComponents.VersionValueSupplier<Context> versionSource;

   public LibraryVersionProvider(String name, LibraryVersionComponents.VersionValueSupplier<Context> versionSource) {
      this.name = name;
      this.versionSource = versionSource;
   }

   @Override
   public final Object b(s8.c_2 container) {
      // The container must be a v_2, or the cast throws.
      return new LibraryVersion(this.name, this.versionSource.getValue((Context)((v_2)container).a(Context.class)));
   }
}
