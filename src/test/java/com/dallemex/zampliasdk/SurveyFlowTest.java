/*
 * Robolectric tests of the mock environment's survey flow. Each test opens the list, taps a card
 * and ends the survey by following a link the mock page contains. It then hands the result back to
 * the list and checks the callbacks and on-screen states. open stores the list in the screen
 * field, which endWith reads, so open must run first in every test. Mock data answers after 700
 * ms, so the main looper is advanced that far after opening and after a reload.
 */
package com.dallemex.zampliasdk;

import static com.dallemex.zampliasdk.SdkScreens.client;
import static com.dallemex.zampliasdk.SdkScreens.followLink;
import static com.dallemex.zampliasdk.SdkScreens.idle;
import static com.dallemex.zampliasdk.SdkScreens.request;
import static com.dallemex.zampliasdk.SdkScreens.returnResult;
import static com.dallemex.zampliasdk.SdkScreens.showSurveys;
import static com.dallemex.zampliasdk.SdkScreens.tapClose;
import static com.dallemex.zampliasdk.SdkScreens.tapSurvey;
import static com.dallemex.zampliasdk.SdkScreens.texts;
import static com.dallemex.zampliasdk.SdkScreens.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.dallemex.zampliasdk.activity.SurveyActivity;
import com.dallemex.zampliasdk.activity.ZampActivity;
import com.dallemex.zampliasdk.builder.Params;
import com.dallemex.zampliasdk.callback.Environment;
import com.dallemex.zampliasdk.internal.TestHooks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Opening a survey from the mock list and every way it ends. */
@RunWith(RobolectricTestRunner.class)
public class SurveyFlowTest {

    /**
     * Appending complete, terminate, quotafull or security gives the outcome links that the mock
     * page contains.
     */
    private static final String RESULT = "https://result.example/?status=";

    private final RecordingCallbacks callbacks = new RecordingCallbacks();
    private ZampActivity screen;

    /**
     * idle(700) matches the mock source's delay, so the cards exist before a test taps one.
     */
    private ZampActivity open(DallemexConfig.Builder config) {
        screen = showSurveys(config.build(), new Params.Builder("").build(), callbacks).get();
        idle(700);
        return screen;
    }

    private static DallemexConfig.Builder mock() {
        return new DallemexConfig.Builder(Environment.MOCK);
    }

    /** Opens the featured card's survey (900001, 240 points) and ends it with {@code url}. */
    private SurveyActivity endWith(String url) {
        // followLink lets the WebView client decide first, and the WebView loads the URL only when
        // the client does not override it. returnResult then delivers the survey screen's result
        // to the list.
        SurveyActivity survey = tapSurvey(screen, 1).get();
        followLink(survey, url);
        returnResult(screen, survey);
        return survey;
    }

    @Test
    public void tappingACardOpensTheMockPageWithProgressAndLeaveDialog() {
        open(mock());

        SurveyActivity survey = tapSurvey(screen, 1).get();

        // Opening fires onZAMUserOpenedSurvey at once, before any outcome.
        assertEquals(Arrays.asList("onZAMUserOpenedSurvey(900001)"), callbacks.events);
        // The mock survey is inline HTML loaded with a base URL, so its content is read from
        // loadDataWithBaseURL rather than a loaded URL.
        String page = shadowOf(webView(survey)).getLastLoadDataWithBaseURL().data;
        for (String status : Arrays.asList("complete", "terminate", "quotafull", "security")) {
            assertTrue(page.contains(RESULT + status));
        }
        assertTrue(page.contains("https://mock.dallemex.invalid/closed"));
        assertEquals(View.VISIBLE, survey.findViewById(R.id.dallemex_progress).getVisibility());

        // Back goes through the OnBackPressedDispatcher. It must raise the leave dialog and leave
        // the survey screen open.
        survey.getOnBackPressedDispatcher().onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(survey.isFinishing());
    }

    @Test
    public void completeReportsTheSurveyShowsTheAmountAndClosesByItself() {
        open(mock());

        endWith(RESULT + "complete");

        // Index 0 is onZAMUserOpenedSurvey(900001), so the completion comes second.
        assertEquals("onZAMSurveyCompleted(900001)", callbacks.events.get(1));
        assertEquals(240, callbacks.completed.getReward());
        assertEquals(Arrays.asList("+240 points", "Survey complete", "Thanks! 240 points are on their way.", "Done"),
                texts(screen.findViewById(R.id.dallemex_state)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.dallemex_confetti).getVisibility());

        // Advancing the looper by the auto-close delay from TestHooks is enough to finish the list
        // and fire onZAMBackPress, with no tap.
        idle(TestHooks.resultAutoCloseMs);

        assertTrue(screen.isFinishing());
        assertEquals("onZAMBackPress", callbacks.events.get(2));
    }

    @Test
    public void otherOutcomesReachTheirCallbackAndResultThenDoneReloadsTheList() {
        // setCloseAfterSurvey(false) keeps the list open after each result, so the loop can run
        // three surveys on one screen.
        open(mock().setCloseAfterSurvey(false));
        String[][] outcomes = {
                {"terminate", "onZAMTerminated", "Thanks for your time"},
                {"quotafull", "onZAMQuotaFull", "This survey is full"},
                {"security", "onZAMSecurityFailed", "We couldn't verify your answers"}};
        for (String[] outcome : outcomes) {
            // Cleared each round, so index 1 is this round's outcome, right after
            // onZAMUserOpenedSurvey.
            callbacks.events.clear();

            endWith(RESULT + outcome[0]);

            assertEquals(outcome[1], callbacks.events.get(1));
            assertEquals(outcome[2], texts(screen.findViewById(R.id.dallemex_state)).get(0));
            // The result screen's primary button reloads the list. idle(700) lets the mock reload
            // finish before the swipe container is checked.
            screen.findViewById(R.id.dallemex_state_primary).performClick();
            idle(700);
            assertFalse(screen.isFinishing());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.dallemex_swipe).getVisibility());
        }
    }

    @Test
    public void withoutTheResultScreenTheFlowMovesOnAtOnce() {
        // With the result screen off, completion goes straight to onZAMBackPress and finishing,
        // with no auto-close delay to wait for.
        open(mock().setShowResultScreen(false));

        endWith(RESULT + "complete");

        assertEquals(Arrays.asList("onZAMUserOpenedSurvey(900001)", "onZAMSurveyCompleted(900001)", "onZAMBackPress"),
                callbacks.events);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theCloseLinkAndTheLeaveDialogAbandonTheSurveyAndKeepTheList() {
        open(mock());

        // The close link here and the confirmed leave dialog below both end in
        // onZAMUserRejectedSurvey. Neither one finishes the list. Card 2 is survey 900002.
        endWith("https://mock.dallemex.invalid/closed");

        SurveyActivity survey = tapSurvey(screen, 2).get();
        tapClose(survey);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        returnResult(screen, survey);

        assertEquals(Arrays.asList("onZAMUserOpenedSurvey(900001)", "onZAMUserRejectedSurvey",
                "onZAMUserOpenedSurvey(900002)", "onZAMUserRejectedSurvey"), callbacks.events);
        assertFalse(screen.isFinishing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.dallemex_swipe).getVisibility());
    }

    @Test
    public void anHttpPageShowsTheScreenWithoutRetry() {
        open(mock());
        SurveyActivity survey = tapSurvey(screen, 1).get();

        // A plain http link is blocked and replaced by an error state with no retry. Its only
        // button finishes the survey screen.
        followLink(survey, "http://insecure.example/page");

        assertEquals(Arrays.asList("This survey can't be opened", "The page is not secure, so it was blocked.",
                "Leave survey"), texts(survey.findViewById(R.id.dallemex_state)));
        survey.findViewById(R.id.dallemex_state_primary).performClick();
        assertTrue(survey.isFinishing());
    }

    @Test
    public void aMainFrameLoadErrorOffersRetryAndLeave() {
        open(mock());
        SurveyActivity survey = tapSurvey(screen, 1).get();
        // The state screen uses the description and appends the failing host in parentheses.
        WebResourceError error = new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_TIMEOUT; }
            @Override public CharSequence getDescription() { return "net::ERR_TIMED_OUT"; }
        };

        // Calls the client directly with a main-frame request, as the WebView does when a page
        // load times out.
        client(survey).onReceivedError(webView(survey), request("https://mock.dallemex.invalid/survey", true), error);

        assertEquals(Arrays.asList("The survey didn't load",
                        "Something went wrong while loading the survey.\n\nnet::ERR_TIMED_OUT (mock.dallemex.invalid)",
                        "Try again", "Leave survey"),
                texts(survey.findViewById(R.id.dallemex_state)));
        // Try again hides the error state and shows the WebView again.
        survey.findViewById(R.id.dallemex_state_primary).performClick();
        assertEquals(View.GONE, survey.findViewById(R.id.dallemex_state).getVisibility());
        assertEquals(View.VISIBLE, webView(survey).getVisibility());
    }
}
