/*
 * Opens the survey list once for each mock scenario, the way the host app would through the SDK's
 * entry point. Under Robolectric it checks what each scenario shows and reports: the sample list,
 * the empty, error and offline states, and the skeleton during a slow load. Most tests let 700 ms
 * pass before reading views; the slow test works from its own clock.
 */
package com.dallemex.zampliasdk;

import static com.dallemex.zampliasdk.SdkScreens.idle;
import static com.dallemex.zampliasdk.SdkScreens.list;
import static com.dallemex.zampliasdk.SdkScreens.showSurveys;
import static com.dallemex.zampliasdk.SdkScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dallemex.zampliasdk.activity.ZampActivity;
import com.dallemex.zampliasdk.builder.Params;
import com.dallemex.zampliasdk.callback.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Each MockScenario, opened through DallemexApp as the host app does. */
@RunWith(RobolectricTestRunner.class)
public class MockSurveyListTest {

    private final RecordingCallbacks callbacks = new RecordingCallbacks();

    private ZampActivity open(MockScenario scenario) {
        DallemexConfig config = new DallemexConfig.Builder(Environment.MOCK).setMockScenario(scenario).build();
        // Passes an empty key, which the mock environment accepts.
        return showSurveys(config, new Params.Builder("").build(), callbacks).get();
    }

    @Test
    public void surveysScenarioListsTheSixSamplesWithHeaderAndBadges() {
        ZampActivity screen = open(MockScenario.SURVEYS);
        idle(700);

        RecyclerView list = list(screen);
        // Seven items: one header plus the six sample surveys.
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Available now · 6 surveys", "Earn up to 240 points",
                "Complete a survey to earn points."), texts(list.getChildAt(0)));
        // The top card carries a "Top reward" badge and a Start button; the next card has a
        // "Quick" badge and no button.
        assertEquals(Arrays.asList("Top reward", "240", "points", "Streaming and entertainment habits",
                "12 min", "Start"), texts(list.getChildAt(1)));
        assertEquals(Arrays.asList("Quick", "65", "points", "Your weekly grocery shop", "4 min"),
                texts(list.getChildAt(2)));
        assertTrue(callbacks.events.isEmpty());
    }

    @Test
    public void emptyScenarioOffersRefreshAndGoBack() {
        ZampActivity screen = open(MockScenario.EMPTY);
        idle(700);
        List<String> state = texts(screen.findViewById(R.id.dallemex_state));
        assertEquals(Arrays.asList("No surveys right now", "New surveys arrive often. Check back soon.",
                "Refresh", "Go back"), state);

        // The secondary button is "Go back": it reports that no surveys are available and closes
        // the screen.
        screen.findViewById(R.id.dallemex_state_secondary).performClick();

        assertEquals(Arrays.asList("onZAMSurveyNotAvailable"), callbacks.events);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void errorScenarioReportsAndRetries() {
        ZampActivity screen = open(MockScenario.ERROR);
        idle(700);
        assertEquals(Arrays.asList("Something went wrong", "We couldn't load the surveys. Please try again.",
                "Try again"), texts(screen.findViewById(R.id.dallemex_state)));
        // The error is reported once, when the state appears, before any retry.
        assertEquals(Arrays.asList("onZAMInternalServerError(Error Code : 500)"), callbacks.events);

        // "Try again" hides the state and brings back the skeleton while the list reloads.
        screen.findViewById(R.id.dallemex_state_primary).performClick();

        assertEquals(View.GONE, screen.findViewById(R.id.dallemex_state).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.dallemex_skeleton).getVisibility());
    }

    @Test
    public void offlineScenarioShowsTheOfflineState() {
        ZampActivity screen = open(MockScenario.OFFLINE);
        idle(700);
        assertEquals(Arrays.asList("You're offline", "Check your connection and try again.", "Try again"),
                texts(screen.findViewById(R.id.dallemex_state)));
        // Offline reports a server error that carries a no-response message instead of an error
        // code.
        assertEquals(Arrays.asList("onZAMInternalServerError(No Server Response Found)"), callbacks.events);
    }

    @Test
    public void slowScenarioShowsTheSkeletonUntilTheListArrives() {
        // The clock is read before opening, so the wait below ends three seconds after this point
        // however long opening took. max stops the wait from going negative.
        long start = SystemClock.uptimeMillis();
        ZampActivity screen = open(MockScenario.SLOW);
        // Three seconds into the load: a normal one has long arrived.
        idle(Math.max(0, start + 3000 - SystemClock.uptimeMillis()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.dallemex_skeleton).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.dallemex_swipe).getVisibility());

        // By 4.5 seconds after start, the list has replaced the skeleton, with the same seven
        // items as the plain scenario.
        idle(1500);

        assertEquals(View.GONE, screen.findViewById(R.id.dallemex_skeleton).getVisibility());
        assertEquals(7, list(screen).getAdapter().getItemCount());
    }
}
