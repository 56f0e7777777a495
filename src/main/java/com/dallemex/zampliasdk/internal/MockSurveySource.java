/*
 * Serves a canned survey response, chosen by MockScenario, without any network access. loadSurveys
 * posts the delivery to the main looper after 700 ms, or 4000 ms for SLOW, and returns a
 * Cancellable that removes that pending Runnable. responseFor maps EMPTY, ERROR and OFFLINE to an
 * empty list or a failure, and every other scenario to the six sample surveys. trackAbandoned only
 * writes a log line.
 */
package com.dallemex.zampliasdk.internal;

import android.os.Handler;
import android.os.Looper;

import com.dallemex.zampliasdk.MockScenario;
import com.dallemex.zampliasdk.internal.api.Cancellable;
import com.dallemex.zampliasdk.internal.api.SurveyApi;
import com.dallemex.zampliasdk.internal.api.SurveysResponse;
import com.dallemex.zampliasdk.internal.model.Survey;

import java.util.ArrayList;
import java.util.List;

/** Offline survey source for development: bundled survey list, no network. */
public final class MockSurveySource implements SurveySource {

    /** Link used by every sample survey. */
    public static final String MOCK_LINK = "https://demo.example/survey";

    /**
     * Delay used for every scenario except SLOW.
     */
    static final long NORMAL_DELAY_MS = 700L;
    static final long SLOW_DELAY_MS = 4000L;

    private final MockScenario scenario;
    /** Main-looper handler that delivers the (artificially delayed) list load. */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MockSurveySource(MockScenario scenario) {
        this.scenario = scenario;
    }

    @Override
    public Cancellable loadSurveys(SurveyApi.Callback callback) {
        // Kept in a local so the returned Cancellable removes exactly this Runnable and not one
        // from another load.
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                // The response is built when the delay ends, so each load gets a newly built list.
                callback.onResponse(responseFor(scenario));
            }
        };
        handler.postDelayed(deliver, scenario == MockScenario.SLOW ? SLOW_DELAY_MS : NORMAL_DELAY_MS);
        // Cancelling before the delay ends means the callback is never called; cancelling after
        // delivery has no effect.
        return () -> handler.removeCallbacks(deliver);
    }

    @Override
    public void trackAbandoned(Survey survey) {
        ZLog.d("Mock mode: abandon not reported to any server");
    }

    @Override
    public boolean isMock() {
        return true;
    }

    /** The canned response for a scenario. */
    static SurveysResponse responseFor(MockScenario scenario) {
        switch (scenario) {
            // EMPTY is a success with zero surveys, which differs from the two failure statuses
            // below.
            case EMPTY:
                return SurveysResponse.success(new ArrayList<Survey>());
            case ERROR:
                // The message is the HTTP error prefix followed by 500, as a server error would
                // produce.
                return SurveysResponse.failure(SurveysResponse.Status.HTTP_ERROR,
                        SurveyApi.MESSAGE_HTTP_ERROR_PREFIX + 500);
            case OFFLINE:
                return SurveysResponse.failure(SurveysResponse.Status.OFFLINE,
                        SurveyApi.MESSAGE_NO_RESPONSE);
            // Any scenario not listed, SLOW included, gets the sample list.
            default:
                return SurveysResponse.success(sampleSurveys());
        }
    }

    /** A fixed list of sample surveys. */
    public static List<Survey> sampleSurveys() {
        // A new mutable list on each call, so a caller that changes it does not affect later
        // loads.
        List<Survey> surveys = new ArrayList<>();
        // The ids are fixed, so every load returns the same surveys in the same order.
        surveys.add(new Survey(900001L, "Streaming and entertainment habits", 12, "2.40", MOCK_LINK));
        surveys.add(new Survey(900002L, "Your weekly grocery shop", 4, "0.65", MOCK_LINK));
        surveys.add(new Survey(900003L, "Travel plans for the coming year", 18, "1.80", MOCK_LINK));
        surveys.add(new Survey(900004L, "Banking and mobile payments", 8, "1.10", MOCK_LINK));
        surveys.add(new Survey(900005L, "Cars, commuting and public transport", 15, "1.45", MOCK_LINK));
        surveys.add(new Survey(900006L, "Health, fitness and wellbeing", 6, "0.90", MOCK_LINK));
        return surveys;
    }
}
