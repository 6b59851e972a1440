/*
 * Acts as one of several Crashlytics helpers, with the role chosen by the constructor used and by
 * which methods callers use, and with the untyped target field holding that role's state. The int
 * constructor creates either a main-looper Handler (kind 1) or an empty HashSet, which
 * UserAgentProvider reads as its set of registered libraries. As a breadcrumb source, it stores
 * the BreadcrumbHandler in target, and onEvent later turns each analytics event into a prefixed
 * JSON breadcrumb for that handler. parseSettings and j instead cast target to a
 * CurrentTimeProvider or a GservicesFlag.
 */
package app.crashlytics.internal;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.os.HandlerCompat;

import com.google.android.gms.measurement.internal.Gservices;
import com.google.android.gms.measurement.internal.GservicesFlag;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventReceiver;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;
import com.google.firebase.crashlytics.internal.common.CurrentTimeProvider;
import com.google.firebase.crashlytics.internal.settings.DefaultSettingsJsonTransform;
import com.google.firebase.crashlytics.internal.settings.Settings;
import com.google.firebase.crashlytics.internal.settings.SettingsJsonTransform;
import com.google.firebase.crashlytics.internal.settings.SettingsV3JsonTransform;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class CrashlyticsHelper implements AnalyticsEventReceiver, BreadcrumbSource {
   public static volatile CrashlyticsHelper instance;
   public final int kind;
   /**
    * Holds a Handler, HashSet, BreadcrumbHandler, CurrentTimeProvider or GservicesFlag depending
    * on the role; a method that casts it to a different type throws ClassCastException.
    */
   public Object target;

   public CrashlyticsHelper(int kind, Object marker) {
      this.kind = kind;
   }

   public CrashlyticsHelper(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   public CrashlyticsHelper(int kind) {
      this.kind = kind;
      if (kind != 1) {
         this.target = new HashSet<>();
      } else {
         Looper mainLooper = Looper.getMainLooper();
         Handler handler;
         // From API 28 the public async factory is used; earlier releases only have the hidden
         // three-argument constructor, reached by reflection, whose true flag makes messages
         // asynchronous so sync barriers do not hold them back.
         if (Build.VERSION.SDK_INT >= 28) {
            handler = HandlerCompat.createAsync(mainLooper);
         } else {
            try {
               handler = Handler.class.getDeclaredConstructor(Looper.class, Handler.Callback.class, boolean.class).newInstance(mainLooper, null, true);
            } catch (IllegalAccessException | InstantiationException | NoSuchMethodException illegalaccessexception) {
               Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", illegalaccessexception);
               handler = new Handler(mainLooper);
            } catch (InvocationTargetException invocationException) {
               // A failure thrown inside the constructor is unwrapped: unchecked exceptions and
               // errors propagate unchanged, and only a checked cause is wrapped in
               // RuntimeException.
               Throwable cause = invocationException.getCause();
               if (cause instanceof RuntimeException) {
                  throw (RuntimeException)cause;
               }

               if (cause instanceof Error) {
                  throw (Error)cause;
               }

               throw new RuntimeException(cause);
            }
         }

         this.target = handler;
      }
   }

   public final Settings parseSettings(JSONObject settings) throws JSONException {
      SettingsJsonTransform transform;

	  // getInt throws JSONException when the key is missing or not numeric; only version 3 gets
	  // the V3 transform, so a value such as 2 or 4 logs an error and uses defaults.
	  int version = settings.getInt("settings_version");
      if (version != 3) {
         Log.e("FirebaseCrashlytics", "Could not determine SettingsJsonTransform for settings version " + version + ". Using default settings values.", null);
         transform = new DefaultSettingsJsonTransform();
      } else {
         transform = new SettingsV3JsonTransform();
      }

      return transform.buildFromJson((CurrentTimeProvider)this.target, settings);
   }

   @Override
   public final void registerBreadcrumbHandler(BreadcrumbHandler eventListener) {
      this.target = eventListener;
      boolean log = true;
	  if(Log.isLoggable("FirebaseCrashlytics", 3));
	  else log = false;
	  if(log) Log.d("FirebaseCrashlytics", "Registered Firebase Analytics event receiver for breadcrumbs", null);
   }

   public static String serializeEvent(String eventName, Bundle parameters) throws JSONException {
      JSONObject event = new JSONObject();
      JSONObject params = new JSONObject();
      for (String key : parameters.keySet()) {
         params.put(key, parameters.get(key));
      }

      event.put("name", eventName);
      event.put("parameters", params);
      return event.toString();
   }

   @Override
   public final void onEvent(String eventName, Bundle parameters) {
      BreadcrumbHandler breadcrumbHandler = (BreadcrumbHandler) this.target;
      if(breadcrumbHandler != null)try {
	  // For example, event "purchase" with a bundle holding value=5 becomes
	  // $A$:{"name":"purchase","parameters":{"value":5}}, and events that arrive before a handler
	  // is registered are dropped.
	  breadcrumbHandler.handleBreadcrumb("$A$:" + serializeEvent(eventName, parameters));
	  } catch(JSONException e) {
         // A value JSONObject cannot hold, such as a NaN double, makes put fail; that event is
         // logged and skipped rather than thrown to the caller.
         Log.w("FirebaseCrashlytics", "Unable to serialize Firebase Analytics event to breadcrumb.", null);
      }
   }

	/** Reads the Google services flag that target names. */
	public final Object j() {
		GservicesFlag settings = (GservicesFlag) this.target;
		Objects.requireNonNull(settings);
        return Gservices.getString(GservicesFlag.context.getContentResolver(), settings.name);
    }
}
