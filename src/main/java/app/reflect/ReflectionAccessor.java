package app.reflect;

import com.google.gson.internal.JavaVersion;

import java.lang.reflect.AccessibleObject;

public abstract class ReflectionAccessor {
  /**
   * Set once when the class initializes, so every caller shares the same implementation.
   */
  public static final ReflectionAccessor impl;

  public abstract void makeAccessible(AccessibleObject ao);

  public ReflectionAccessor() {}

  // Chooses the implementation by version: before 9 the legacy accessor is used.
  static {
    impl = JavaVersion.getMajorJavaVersion() < 9
      ? new LegacyReflectionAccessor()
          : new ModernReflectionAccessor();
  }
}
