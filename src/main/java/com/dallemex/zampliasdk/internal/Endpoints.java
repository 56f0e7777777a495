package com.dallemex.zampliasdk.internal;

import android.net.Uri;

import com.dallemex.zampliasdk.callback.Environment;

/**
 * The backend endpoints. {@link #redact(String)} strips the query string so logs name the
 * endpoint but leak no identifiers.
 */
public final class Endpoints {

    /**
     * Base URLs have no trailing path. The endpoint paths below are appended as encoded segments.
     */
    static final String SANDBOX_BASE_URL = "https://staging.example";
    static final String PRODUCTION_BASE_URL = "https://live.example";

    private static final String PATH_GET_SURVEYS = "API/V1/SDK/GetSurveys";
    private static final String PATH_TRACK_CLOSED = "API/V1/SDK/TrackClosedWindowUsers";

    private Endpoints() {}

    /** The endpoint for the given environment, or {@code null} for {@link Environment#MOCK}. */
    public static String baseUrl(Environment environment) {
        // MOCK has no URL, so callers must not build request URLs from this result. A null
        // environment matches neither check and gets the production URL.
        if (environment == Environment.MOCK) return null;
        return environment == Environment.TEST ? SANDBOX_BASE_URL : PRODUCTION_BASE_URL;
    }

    public static String surveysUrl(String baseUrl, String respondentId, String panelId) {
        // The path is appended as-is, keeping its slashes. Query values are encoded, so an id
        // containing "&" or spaces cannot add or break parameters.
        return Uri.parse(baseUrl).buildUpon()
                .appendEncodedPath(PATH_GET_SURVEYS)
                .appendQueryParameter("UID", wireValue(respondentId))
                .appendQueryParameter("AppType", "Android")
                .appendQueryParameter("PanelId", wireValue(panelId))
                .build()
                .toString();
    }

    public static String trackClosedUrl(String baseUrl, String respondentId, long surveyId,
                                        String panelId) {
        // SID is the numeric survey id in decimal. The other parameters follow the same encoding
        // as surveysUrl.
        return Uri.parse(baseUrl).buildUpon()
                .appendEncodedPath(PATH_TRACK_CLOSED)
                .appendQueryParameter("UID", wireValue(respondentId))
                .appendQueryParameter("SID", String.valueOf(surveyId))
                .appendQueryParameter("PanelId", wireValue(panelId))
                .build()
                .toString();
    }

    /**
     * {@code String.valueOf} of the nullable input, so an absent respondent/panel id is sent as
     * the literal text {@code "null"}.
     */
    private static String wireValue(String value) {
        return String.valueOf(value);
    }

    /** Scheme://host/path with the query string stripped, for safe logging. */
    public static String redact(String url) {
        if (url == null) return "(none)";
        Uri parsed = Uri.parse(url);
        return parsed.getScheme() + "://" + parsed.getHost() + parsed.getPath();
    }
}
