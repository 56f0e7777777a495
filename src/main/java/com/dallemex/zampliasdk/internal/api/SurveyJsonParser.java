package com.dallemex.zampliasdk.internal.api;

import com.dallemex.zampliasdk.internal.model.Survey;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the raw response from the DalleMex surveys endpoint into a {@link SurveysResponse}.
 *
 * <p>The response is a top-level {@code {"success": bool, "result": {...}}} wrapper with
 * PascalCase survey keys:
 *
 * <pre>
 * { "success": true, "result": { "success": true, "message": null,
 *     "data": [
 *       { "SurveyId": 456, "Name": "…", "CPI": "0.12", "LOI": 7,
 *         "Link": "https://…" } ] } }
 * </pre>
 *
 * <p>The inner {@code result.success} may be {@code false} when no surveys are available;
 * in that case {@link SurveysResponse.Status#NOT_AVAILABLE} is returned.
 */
public final class SurveyJsonParser {

    public static final String MESSAGE_MALFORMED = "Invalid server response";

    private SurveyJsonParser() {
    }

    /** Parses a full endpoint body (wrapper {@code {success, result}}). */
    public static SurveysResponse parse(String json) {
        if (json == null || json.trim().isEmpty()) {
            return SurveysResponse.failure(SurveysResponse.Status.MALFORMED, MESSAGE_MALFORMED);
        }
        try {
            JSONObject root = new JSONObject(json);
            // A missing or non-boolean success throws and becomes MALFORMED.
            if (!root.getBoolean("success")) {
                return SurveysResponse.failure(SurveysResponse.Status.REJECTED,
                        root.optString("message", "Request was not accepted"));
            }

            JSONObject result = root.getJSONObject("result");
            if (!result.getBoolean("success")) {
                String detail = result.optString("message", "Surveys are not available");
                return SurveysResponse.failure(SurveysResponse.Status.NOT_AVAILABLE, detail);
            }

            JSONArray data = result.getJSONArray("data");
            List<Survey> surveys = new ArrayList<>(data.length());
            for (int i = 0; i < data.length(); i++) {
                // Non-object elements come back null and, like incomplete entries, are skipped
                // without failing the whole list.
                Survey survey = parseSurvey(data.optJSONObject(i));
                if (survey != null) {
                    surveys.add(survey);
                }
            }
            return SurveysResponse.success(surveys);
        } catch (JSONException | RuntimeException e) {
            return SurveysResponse.failure(SurveysResponse.Status.MALFORMED, MESSAGE_MALFORMED);
        }
    }

    /**
     * Parses one survey object, or returns {@code null} when a required field is missing.
     * {@code SurveyId} and an HTTPS {@code Link} are required; other missing fields use defaults.
     */
    private static Survey parseSurvey(JSONObject entry) {
        if (entry == null || !entry.has("SurveyId") || entry.isNull("Link")) {
            return null;
        }

        // Long.MIN_VALUE marks a non-numeric id; a real id of that value is also dropped.
        long surveyId = entry.optLong("SurveyId", Long.MIN_VALUE);
        String link = entry.optString("Link", "").trim();
        if (surveyId == Long.MIN_VALUE || !link.toLowerCase(Locale.ROOT).startsWith("https://")) {
            return null;
        }

        // CPI stays null when absent or JSON null; a numeric CPI becomes its string form.
        String cpi = !entry.isNull("CPI") ? entry.optString("CPI", null) : null;

        String name = entry.isNull("Name") ? "" : entry.optString("Name", "");

        // A missing or non-numeric LOI becomes 0.
        return new Survey(surveyId, name, entry.optInt("LOI", 0), cpi, link);
    }
}
