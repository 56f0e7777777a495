/*
 * Records each SDK callback as a timestamped line in an in-memory log held by one process-wide
 * instance, and on a completed survey adds the reward to the stored demo balance through
 * DemoSettings. One Listener at a time is told when the log changes and when a survey completes;
 * screens register in their start callbacks and remove themselves on stop or destroy. logText
 * joins the lines for display and clearLog empties them, with each change notifying the listener.
 */
package com.dallemex.zampliasurveys;

import android.content.Context;

import com.dallemex.zampliasdk.callback.SurveyData;
import com.dallemex.zampliasdk.callback.DallemexCallbacks;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implementa todos los callbacks del SDK y deja una bitácora de eventos, visible en Developer
 * settings. Al completar una encuesta suma la recompensa al saldo del demo.
 */
public final class DemoCallbacks implements DallemexCallbacks {

    /** Aviso a la UI cuando cambia la bitácora o se completa una encuesta. */
    public interface Listener {
        void onSurveyCompleted(int reward);

        void onLogChanged();
    }

    // Singleton por proceso → la bitácora sobrevive a rotaciones. Se guarda el application context,
    // nunca una Activity, para no filtrar memoria.
    private static DemoCallbacks instance;

    private final DemoSettings settings;
    /**
     * Lines are only appended by note and removed all at once by clearLog; the list lives as long
     * as the process and is never written to storage.
     */
    private final List<String> log = new ArrayList<>();
    /**
     * Fixed Locale.US pattern, so a line starts like "14:03:07.250" whatever the device language.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
    /**
     * Holds one listener only; a later setListener replaces the earlier one.
     */
    private Listener listener;

    private DemoCallbacks(Context context) {
        this.settings = new DemoSettings(context);
    }

    /**
     * Synchronized so two first calls cannot build two instances; the application context is taken
     * from whatever context is passed in.
     */
    public static synchronized DemoCallbacks get(Context context) {
        if (instance == null) {
            instance = new DemoCallbacks(context.getApplicationContext());
        }
        return instance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Identity check so a screen that stops late does not detach a listener another screen
     * registered after it.
     */
    public void removeListener(Listener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    /**
     * Joins with '\n' and no trailing newline, e.g. ["a", "b"] gives "a\nb"; an empty log gives
     * "", which DeveloperActivity swaps for placeholder text.
     */
    public String logText() {
        StringBuilder builder = new StringBuilder();
        for (String line : log) {
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append(line);
        }
        return builder.toString();
    }

    public void clearLog() {
        log.clear();
        notifyLog();
    }

    public void note(String line) {
        // Entry is time, two spaces, then the text, e.g. "14:03:07.250  onZAMTerminated()".
        log.add(timeFormat.format(new Date()) + "  " + line);
        notifyLog();
    }

    private void notifyLog() {
        if (listener != null) {
            listener.onLogChanged();
        }
    }

    @Override
    public void onZAMSurveyCompleted(SurveyData surveyData) {
        // Logged before the balance update, so onLogChanged fires before onSurveyCompleted;
        // addToBalance ignores rewards of zero or less.
        note("onZAMSurveyCompleted(surveyId=" + surveyData.getSurveyId()
                + ", cpi=" + surveyData.getCpi()
                + ", reward=" + surveyData.getReward() + ")");
        // Suma el reward al saldo demo.
        settings.addToBalance(surveyData.getReward());
        // The listener gets the raw reward, including zero or negative values; MainActivity clamps
        // it itself.
        if (listener != null) {
            listener.onSurveyCompleted(surveyData.getReward());
        }
    }

    @Override
    public void onZAMUserOpenedSurvey(SurveyData surveyData) {
        note("onZAMUserOpenedSurvey(surveyId=" + surveyData.getSurveyId()
                + ", cpi=" + surveyData.getCpi()
                + ", reward=" + surveyData.getReward() + ")");
    }

    @Override
    public void onZAMTerminated() {
        note("onZAMTerminated()");
    }

    @Override
    public void onZAMSecurityFailed() {
        note("onZAMSecurityFailed()");
    }

    @Override
    public void onZAMQuotaFull() {
        note("onZAMQuotaFull()");
    }

    @Override
    public void onZAMSurveyNotAvailable() {
        note("onZAMSurveyNotAvailable()");
    }

    @Override
    public void onZAMUserRejectedSurvey() {
        note("onZAMUserRejectedSurvey()");
    }

    @Override
    public void onZAMInitializationFailed() {
        note("onZAMInitializationFailed()");
    }

    @Override
    public void onZAMBackPress() {
        note("onZAMBackPress()");
    }

    @Override
    public void onZAMInternalServerError(String message) {
        // The message is embedded verbatim in quotes; a null message prints as "null" through
        // string concatenation.
        note("onZAMInternalServerError(\"" + message + "\")");
    }

    @Override
    public void onZAMWindowClosed() {
        note("onZAMWindowClosed()");
    }

    @Override
    public void onZAMCultureNotEnabled(String message) {
        note("onZAMCultureNotEnabled(\"" + message + "\")");
    }
}
