package com.dallemex.zampliasdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.dallemex.zampliasdk.activity.ZampActivity;
import com.dallemex.zampliasdk.builder.Params;
import com.dallemex.zampliasdk.callback.Environment;
import com.dallemex.zampliasdk.callback.DallemexCallbacks;
import com.dallemex.zampliasdk.internal.CallbackDispatcher;
import com.dallemex.zampliasdk.internal.Session;
import com.dallemex.zampliasdk.internal.SessionHandoff;
import com.dallemex.zampliasdk.internal.ZLog;

/**
 * Entry point of the Dallemex SDK. Call {@link #initialize(Context, DallemexConfig)}, then
 * {@link #showAvailableSurveys(Activity, Params, DallemexCallbacks)} to open the survey list.
 *
 * <p>{@link Environment#MOCK} requires a debuggable build.
 */
public class DallemexApp extends BroadcastReceiver {

  /** {@link Intent} extra carrying the session handoff token. */
  public static final String EXTRA_SESSION_TOKEN = "com.dallemex.zampliasdk.SESSION_TOKEN";

  /**
   * volatile is required for the double-checked locking in getInstance, so another thread never
   * sees a half-built instance.
   */
  private static volatile DallemexApp mInstance;

  // Captured at initialize().
  private volatile Context appContext;
  /**
   * Production defaults apply until initialize runs. initialize also never stores null, so
   * getConfig never returns null.
   */
  private volatile DallemexConfig config = new DallemexConfig.Builder(Environment.PRODUCTION).build();

  public static DallemexApp getInstance() {
    if (mInstance == null) {
      synchronized (DallemexApp.class) {
        if (mInstance == null) {
          mInstance = new DallemexApp();
        }
      }
    }
    return mInstance;
  }

  /**
   * Initializes the SDK with the default configuration for an environment.
   *
   * @param context the application context.
   * @param environment environment mode.
   */
  public void initialize(Context context, Environment environment) {
    initialize(context, new DallemexConfig.Builder(environment).build());
  }

  /**
   * Initializes the SDK with a configuration.
   *
   * @param context the application context.
   * @param config SDK config; {@code null} uses the production defaults.
   */
  public void initialize(Context context, DallemexConfig config) {
    // A null context keeps whatever context was captured before. The application context is stored
    // so no activity is held.
    if (context != null) {
      appContext = context.getApplicationContext();
    }
    this.config = config != null ? config : new DallemexConfig.Builder(Environment.PRODUCTION).build();
    // Logging is switched before the next line logs, so that message already follows the new
    // setting.
    ZLog.setEnabled(this.config.isDebugLogging());
    ZLog.d("Initialised for " + this.config.getEnvironment());
  }

  /**
   * Returns the application context captured at initialization.
   *
   * @return Android context.
   */
  public Context getContext() {
    return appContext;
  }

  /**
   * Returns the SDK configuration.
   *
   * @return the SDK configuration.
   */
  public DallemexConfig getConfig() {
    return config;
  }

  /**
   * Opens the survey list, registering {@code callbacks} for the session.
   *
   * @param activity the launching activity. For {@link Environment#MOCK} it must be in a
   *     debuggable build.
   * @param params the session parameters; outside {@link Environment#MOCK}, {@code apiKey} and
   *     {@code respondentId} must be non-blank.
   * @param callbacks the caller's callbacks. {@code onZAMInitializationFailed} is delivered when
   *     the session cannot start.
   */
  public static final void showAvailableSurveys(
      Activity activity, Params params, DallemexCallbacks callbacks) {
    // The dispatcher is created before validation so that even a rejected call reaches
    // onZAMInitializationFailed. It is released only after that callback.
    CallbackDispatcher dispatcher = new CallbackDispatcher(callbacks);
    // The config is read once here. A later initialize does not change the session built below.
    DallemexConfig config = getInstance().config;

    String problem = validate(activity, params, config);
    if (problem != null) {
      ZLog.w("Cannot show surveys: " + problem);
      dispatcher.onZAMInitializationFailed();
      dispatcher.release();
      return;
    }

    // The session is stored before the activity starts. The screen finds it only through the token
    // in the intent extra.
    int token =
        SessionHandoff.put(
            new Session(
                params.getApiKey(),
                params.getRespondentId(),
                params.getPanelId(),
                config,
                dispatcher));
    try {
      Intent intent = new Intent(activity, ZampActivity.class);
      intent.putExtra(EXTRA_SESSION_TOKEN, token);
      activity.startActivity(intent);
    } catch (RuntimeException exception) {
      // The screen never claimed the token; reclaim it so the session does not leak.
      SessionHandoff.clear();
      ZLog.w("Cannot show surveys: the survey screen could not be started");
      dispatcher.onZAMInitializationFailed();
      dispatcher.release();
    }
  }

  /** Returns the problem to report to the caller, or {@code null} when the session can start. */
  private static String validate(Activity activity, Params params, DallemexConfig config) {
    if (activity == null) {
      return "activity is null";
    }
    if (params == null) {
      return "params is null";
    }
    // The MOCK check returns before the key checks, so mock sessions need no API key or respondent
    // ID.
    if (config.getEnvironment() == Environment.MOCK) {
      return isDebuggable(activity) ? null : "Environment.MOCK is only available in debuggable builds";
    }
    if (isBlank(params.getApiKey())) {
      return "API key is missing";
    }
    if (isBlank(params.getRespondentId())) {
      return "respondent ID is missing (Params.Builder.setRespondentId)";
    }
    return null;
  }

  private static boolean isDebuggable(Context context) {
    ApplicationInfo info = context.getApplicationInfo();
    // A missing ApplicationInfo counts as not debuggable, which rejects MOCK.
    return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
  }

  private static boolean isBlank(String value) {
    // Whitespace-only values count as missing.
    return value == null || value.trim().isEmpty();
  }

  // Has no effect.
  @Override
  @Deprecated
  public void onReceive(Context context, Intent intent) {
  }
}
