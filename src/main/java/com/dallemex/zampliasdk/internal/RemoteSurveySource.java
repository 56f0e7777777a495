/*
 * Fetches surveys over the network for non-mock environments. loadSurveys checks connectivity
 * first. When offline it posts an OFFLINE failure to the main thread, guarded by a cancel flag;
 * otherwise it builds the GetSurveys URL from the stored base URL and ids and passes it, with the
 * API key, to SurveyApi. trackAbandoned sends the closed-window tracking URL for a survey's id,
 * and isOnline treats errors or a missing ConnectivityManager as online.
 */
package com.dallemex.zampliasdk.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;

import com.dallemex.zampliasdk.internal.api.Cancellable;
import com.dallemex.zampliasdk.internal.api.SurveyApi;
import com.dallemex.zampliasdk.internal.api.SurveysResponse;
import com.dallemex.zampliasdk.internal.model.Survey;

/** Production source: checks reachability, calls {@link SurveyApi}. */
public final class RemoteSurveySource implements SurveySource {

    /**
     * Application context, used for the connectivity check on each load.
     */
    private final Context appContext;
    private final SurveyApi api;
    private final String baseUrl;
    private final String apiKey;
    private final String respondentId;
    private final String panelId;

    public RemoteSurveySource(Context appContext, SurveyApi api, String baseUrl, String apiKey,
                              String respondentId, String panelId) {
        this.appContext = appContext;
        this.api = api;
        this.baseUrl = baseUrl;
        this.apiKey = apiKey;
        this.respondentId = respondentId;
        this.panelId = panelId;
    }

    @Override
    public Cancellable loadSurveys(SurveyApi.Callback callback) {
        // Checked on every call, so a device that reconnects between loads goes to the network on
        // the next one.
        if (!isOnline(appContext)) {
            // Posted so the failure arrives on the main thread like a network response; a cancel
            // before it runs delivers nothing.
            final boolean[] cancelled = {false};
            // A throwaway main-looper Handler; it is not kept because cancelling sets the flag
            // instead of removing the Runnable.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (cancelled[0]) return;  // cancelled: deliver nothing
                    callback.onResponse(SurveysResponse.failure(
                            SurveysResponse.Status.OFFLINE, SurveyApi.MESSAGE_NO_RESPONSE));
                }
            });
            // The one-element array lets this lambda and the Runnable share one mutable flag.
            return () -> cancelled[0] = true;
        }
        // On this path the returned Cancellable comes from SurveyApi.getSurveys, so cancelling
        // behaves as that call defines.
        return api.getSurveys(
                Endpoints.surveysUrl(baseUrl, respondentId, panelId), apiKey, callback);
    }

    @Override
    public void trackAbandoned(Survey survey) {
        // No callback is passed, so the caller learns nothing of the outcome.
        api.send(Endpoints.trackClosedUrl(baseUrl, respondentId, survey.getSurveyId(), panelId), apiKey);
    }

    @Override
    public boolean isMock() {
        return false;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Determines whether the device has an internet-capable active network. Fails open: if the
     * platform cannot answer, assume online and let the request's own failure path run.
     */
    public static boolean isOnline(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // No connectivity service means the platform cannot answer, so the check fails open.
            if (cm == null) return true;
            Network active = cm.getActiveNetwork();
            // No active network is answered as offline without looking at capabilities.
            if (active == null) return false;
            NetworkCapabilities caps = cm.getNetworkCapabilities(active);
            // NET_CAPABILITY_INTERNET means the network claims internet access, not that the
            // access was validated.
            return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        } catch (RuntimeException ignored) {
            // A runtime failure, such as a SecurityException when ACCESS_NETWORK_STATE is missing,
            // also counts as online.
            return true;
        }
    }
}
