package com.dallemex.zampliasurveys;

import android.app.Activity;

import com.dallemex.zampliasdk.DallemexApp;

/**
 * Launches the demo's survey flow from any screen.
 */
final class SurveyLauncher {

    private SurveyLauncher() {
    }

    /**
     * Initialises the SDK from the demo settings and opens the
     * available-surveys flow in the chosen environment.
     */
    static void showSurveys(Activity activity) {
        DemoSettings settings = new DemoSettings(activity);
        DemoCallbacks callbacks = DemoCallbacks.get(activity);

        // Runs on every launch, before showAvailableSurveys, with settings read fresh just above,
        // so the latest saved choices apply.
        DallemexApp.getInstance().initialize(activity, settings.sdkConfig());
        // Noted before launching, so the entry exists even if showing fails.
        callbacks.note("showAvailableSurveys(" + settings.environment() + ")");

        DallemexApp.showAvailableSurveys(activity, settings.sdkParams(), callbacks);
    }
}
