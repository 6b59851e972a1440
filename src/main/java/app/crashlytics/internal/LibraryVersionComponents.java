package app.crashlytics.internal;

import android.content.Context;

import s8.m_2;

public final class LibraryVersionComponents {
   /**
    * Builds the LibraryVersion right away, and the component declares no dependencies.
    */
   public static s8.b_2<?> createVersionComponent(String name, String version) {
	  LibraryVersion libraryVersion = new LibraryVersion(name, version);
      s8.b_2.b_3 builder = s8.b_2.a(LibraryInfo.class);
      builder.d = 1;
      builder.e = new s8.a_2(libraryVersion);
      return builder.b();
   }

   public static s8.b_2<?> createProviderComponent(String name, VersionValueSupplier<Context> versionSource) {
      s8.b_2.b_3 builder = s8.b_2.a(LibraryInfo.class);
      builder.d = 1;
      // Declares a dependency on Context, because the provider reads the version from it.
      builder.a(new m_2(Context.class, 1, 0));
      builder.e = new LibraryVersionProvider(name, versionSource);
      return builder.b();
   }

   public interface VersionValueSupplier<T> {
      String getValue(T source);
   }
}
