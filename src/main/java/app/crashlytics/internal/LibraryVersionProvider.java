package app.crashlytics.internal;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * Unlike a fixed component, the version is computed from the container's Context each time create runs.
 */
public final class LibraryVersionProvider implements ComponentFactory {
   public final String name;
   public final LibraryVersionComponents.VersionValueSupplier<Context> versionSource;

   public LibraryVersionProvider(String name, LibraryVersionComponents.VersionValueSupplier<Context> versionSource) {
      this.name = name;
      this.versionSource = versionSource;
   }

   @Override
   public final Object create(ComponentContainer container) {
      return new LibraryVersion(this.name, this.versionSource.getValue(container.get(Context.class)));
   }
}
