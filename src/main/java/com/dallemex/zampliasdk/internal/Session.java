/*
 * Holds one session's credentials, configuration and callback dispatcher, and builds the
 * SurveySource that fits it. MOCK gets a MockSurveySource with the configured scenario; any other
 * environment gets a RemoteSurveySource using that environment's base URL and a new SurveyApi.
 * release() only detaches the host callbacks, so the other fields stay readable afterwards.
 */
package com.dallemex.zampliasdk.internal;

import android.content.Context;

import com.dallemex.zampliasdk.DallemexConfig;
import com.dallemex.zampliasdk.callback.Environment;
import com.dallemex.zampliasdk.internal.api.SurveyApi;

/**
 * Everything one SDK session needs: the credentials, the configuration, and the callback
 * dispatcher.
 */
public final class Session {

    public final String apiKey;
    public final String respondentId;
    public final String panelId;
    public final DallemexConfig config;
    public final CallbackDispatcher callbacks;

    public Session(String apiKey, String respondentId, String panelId,
                   DallemexConfig config, CallbackDispatcher callbacks) {
        this.apiKey = apiKey;
        this.respondentId = respondentId;
        this.panelId = panelId;
        this.config = config;
        this.callbacks = callbacks;
    }

    public boolean isMock() {
        return config.getEnvironment() == Environment.MOCK;
    }

    /**
     * Chooses the survey source implementation.
     */
    public SurveySource createSource(Context context) {
        // Checked before asking Endpoints for a base URL, which is null for MOCK.
        if (isMock()) {
            return new MockSurveySource(config.getMockScenario());
        }
        String base = Endpoints.baseUrl(config.getEnvironment());
        // Passes the application context, so the source holds no Activity.
        return new RemoteSurveySource(
                context.getApplicationContext(), new SurveyApi(), base,
                apiKey, respondentId, panelId);
    }

    /** Severs the host callbacks. */
    public void release() {
        // The dispatcher then drops callbacks already posted as well as later ones.
        callbacks.release();
    }
}
