/*
 * Robolectric tests that run the survey list end to end against a local HTTPS backend started once
 * per class. Each test opens the list through SdkScreens and pumps the main looper until the
 * network answer arrives. It then checks what the backend logged and what the screen and
 * RecordingCallbacks show. The backend and its request log are shared by every test, so assertions
 * read the newest log entries. setOutage forces an HTTP error status and is reset after each test.
 */
package com.dallemex.zampliasdk;

import static com.dallemex.zampliasdk.SdkScreens.await;
import static com.dallemex.zampliasdk.SdkScreens.list;
import static com.dallemex.zampliasdk.SdkScreens.returnResult;
import static com.dallemex.zampliasdk.SdkScreens.setOnline;
import static com.dallemex.zampliasdk.SdkScreens.showSurveys;
import static com.dallemex.zampliasdk.SdkScreens.tapClose;
import static com.dallemex.zampliasdk.SdkScreens.tapSurvey;
import static com.dallemex.zampliasdk.SdkScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dallemex.stubs.SurveyBackendStub;
import com.dallemex.zampliasdk.activity.SurveyActivity;
import com.dallemex.zampliasdk.activity.ZampActivity;
import com.dallemex.zampliasdk.builder.Params;
import com.dallemex.zampliasdk.callback.Environment;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** Environment.TEST against the survey backend stand-in (stubs/), through DallemexApp. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RemoteSurveysTest {

    static SurveyBackendStub backend;

    private final RecordingCallbacks callbacks = new RecordingCallbacks();

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = SdkScreens.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /**
     * Runs even when a test fails, so an outage set by one test cannot turn the next test's
     * requests into errors.
     */
    @After
    public void endOutage() {
        backend.setOutage(0);
    }

    /**
     * Opens the list online for respondent "member 7" and the given panel, then blocks until the
     * loading skeleton is GONE. By that point the tests expect either the survey rows or an error
     * state. await sleeps and pumps the main looper while the network thread answers, and fails
     * the test after 10 seconds.
     */
    private ZampActivity open(String panelId) {
        setOnline(true);
        DallemexConfig config = new DallemexConfig.Builder(Environment.TEST).build();
        ZampActivity screen = showSurveys(config,
                new Params.Builder("test-key").setRespondentId("member 7").setPanelId(panelId).build(), callbacks).get();
        await(() -> screen.findViewById(R.id.dallemex_skeleton).getVisibility() == View.GONE);
        return screen;
    }

    @Test
    public void listsThePanelsSurveysFromTheBackend() {
        ZampActivity screen = open("panelId");

        // The log is shared with earlier tests, so the last entry is this test's GetSurveys call.
        // The respondent id, app type and panel travel in the query string, and the key is read
        // separately.
        SurveyBackendStub.Request get = backend.requests().get(backend.requests().size() - 1);
        assertEquals(SurveyBackendStub.PATH_GET_SURVEYS, get.path);
        assertEquals("test-key", get.key);
        assertEquals("member 7", get.query.get("UID"));
        assertEquals("Android", get.query.get("AppType"));
        assertEquals("panelId", get.query.get("PanelId"));
        // Row 0 is the header that sums up the panel's surveys. Rows 1 to 3 are the cards, and
        // only the first card shows a Start button.
        RecyclerView list = list(screen);
        assertEquals(Arrays.asList("Available now · 3 surveys", "Earn up to 150 points",
                "Complete a survey to earn points."), texts(list.getChildAt(0)));
        assertEquals(Arrays.asList("Top reward", "150", "points", "Mobile phone upgrade plans", "10 min", "Start"),
                texts(list.getChildAt(1)));
        assertEquals(Arrays.asList("Quick", "40", "points", "Quick poll #7002", "2 min"), texts(list.getChildAt(2)));
        assertEquals(Arrays.asList("Best value", "90", "points", "Home energy use", "3 min"), texts(list.getChildAt(3)));
    }

    @Test
    public void aPanelWithoutSurveysIsUnavailable() {
        // The backend has no surveys for this panel id. The SDK reports this through
        // onZAMCultureNotEnabled rather than onZAMSurveyNotAvailable, and no other callback fires.
        ZampActivity screen = open("no-such-panel");

        assertEquals(Arrays.asList("onZAMCultureNotEnabled(No surveys for this panel)"), callbacks.events);
        assertEquals(Arrays.asList("Surveys aren't available", "Surveys aren't offered where you are yet.", "Go back"),
                texts(screen.findViewById(R.id.dallemex_state)));
    }

    @Test
    public void anHttpErrorShowsTheErrorScreen() {
        // Set before opening so the first GetSurveys call already gets a 503. The status code
        // appears in the callback message as "Error Code : 503".
        backend.setOutage(503);

        ZampActivity screen = open("panelId");

        assertEquals(Arrays.asList("onZAMInternalServerError(Error Code : 503)"), callbacks.events);
        assertEquals("Something went wrong", texts(screen.findViewById(R.id.dallemex_state)).get(0));
    }

    @Test
    public void withoutANetworkTheOfflineScreenShows() {
        // No await follows because there is no network answer to wait for. idle(0) runs only the
        // main-thread work already queued, and that is enough for the offline state and its
        // callback.
        setOnline(false);
        DallemexConfig config = new DallemexConfig.Builder(Environment.TEST).build();
        ZampActivity screen = showSurveys(config,
                new Params.Builder("test-key").setRespondentId("member 7").build(), callbacks).get();
        SdkScreens.idle(0);

        assertEquals(Arrays.asList("onZAMInternalServerError(No Server Response Found)"), callbacks.events);
        assertEquals("You're offline", texts(screen.findViewById(R.id.dallemex_state)).get(0));
    }

    @Test
    public void abandoningASurveyReportsItToTheBackend() {
        ZampActivity screen = open("panelId");
        // Position 1 is the first card, survey 7001, whose URL comes from the backend's survey
        // data.
        SurveyActivity survey = tapSurvey(screen, 1).get();
        assertEquals("https://staging.example/survey/7001", shadowOf(SdkScreens.webView(survey)).getLastLoadedUrl());

        // Closing and then confirming the leave dialog ends the survey. returnResult then hands
        // the survey screen's result to the list, and the list sends the closed report and calls
        // onZAMUserRejectedSurvey.
        tapClose(survey);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        returnResult(screen, survey);

        // The report arrives asynchronously. The test waits for a track-closed request before
        // reading it as the newest log entry.
        await(() -> backend.requests().stream().anyMatch(r -> r.path.equals(SurveyBackendStub.PATH_TRACK_CLOSED)));
        List<SurveyBackendStub.Request> requests = backend.requests();
        SurveyBackendStub.Request report = requests.get(requests.size() - 1);
        assertEquals(SurveyBackendStub.PATH_TRACK_CLOSED, report.path);
        assertEquals("7001", report.query.get("SID"));
        assertEquals("member 7", report.query.get("UID"));
        assertEquals("panelId", report.query.get("PanelId"));
        assertEquals("test-key", report.key);
        assertEquals(Arrays.asList("onZAMUserOpenedSurvey(7001)", "onZAMUserRejectedSurvey"), callbacks.events);
    }
}
