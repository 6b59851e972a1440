/*
 * Builds Firebase components that each add one LibraryInfo to the container's set, with the value
 * either fixed up front or computed from the app Context when the container creates it.
 */
package app.crashlytics.internal;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public final class LibraryVersionComponents {
   public static Component<?> createVersionComponent(String name, String version) {
	  // Built once here, so a null name or version fails when the component is declared, and every
	  // lookup returns this same instance.
	  LibraryVersion libraryVersion = new LibraryVersion(name, version);
      Component.Builder<LibraryInfo> builder = Component.builder(LibraryInfo.class);
      builder.intoSet();
      builder.factory(container -> libraryVersion);
      return builder.build();
   }

   public static Component<?> createProviderComponent(String name, VersionValueSupplier<Context> versionSource) {
      Component.Builder builder = Component.builder(LibraryInfo.class);
      builder.intoSet();
      // Declaring Context as required lets LibraryVersionProvider ask the container for a Context
      // when it runs.
      builder.add(Dependency.required(Context.class));
      builder.factory(new LibraryVersionProvider(name, versionSource));
      return builder.build();
   }

   public interface VersionValueSupplier<T> {
      String getValue(T source);
   }
}
