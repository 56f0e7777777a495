/*
 * Checks under Robolectric how the survey list's close button, back press, refresh menu item and
 * pull-to-refresh behave in the mock environment. It also checks which callbacks each one reports
 * to RecordingCallbacks. open lets 700 ms of the mock load pass, so the list is shown before any
 * control is used.
 */
package com.dallemex.zampliasdk;

import static com.dallemex.zampliasdk.SdkScreens.idle;
import static com.dallemex.zampliasdk.SdkScreens.showSurveys;
import static com.dallemex.zampliasdk.SdkScreens.tapClose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dallemex.zampliasdk.activity.ZampActivity;
import com.dallemex.zampliasdk.builder.Params;
import com.dallemex.zampliasdk.callback.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** The survey list's close X, back, refresh item and pull-to-refresh. */
@RunWith(RobolectricTestRunner.class)
public class ListControlsTest {

    private final RecordingCallbacks callbacks = new RecordingCallbacks();

    private ZampActivity open() {
        ZampActivity screen = showSurveys(new DallemexConfig.Builder(Environment.MOCK).build(),
                new Params.Builder("").build(), callbacks).get();
        idle(700);
        return screen;
    }

    @Test
    public void closeReportsTheClosedWindowThenTheBackPress() {
        ZampActivity screen = open();

        tapClose(screen);

        // Closing reports two events, the window closing before the back press, and then finishes
        // the screen.
        assertEquals(Arrays.asList("onZAMWindowClosed", "onZAMBackPress"), callbacks.events);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backReportsTheBackPress() {
        ZampActivity screen = open();

        // A system back press reports only onZAMBackPress.
        screen.getOnBackPressedDispatcher().onBackPressed();

        assertEquals(Arrays.asList("onZAMBackPress"), callbacks.events);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theRefreshItemAndPullToRefreshReloadTheListInPlace() {
        ZampActivity screen = open();
        Toolbar toolbar = screen.findViewById(R.id.dallemex_toolbar);
        SwipeRefreshLayout swipe = screen.findViewById(R.id.dallemex_swipe);

        // The refresh item starts the swipe spinner and disables itself until the reload ends
        // within the next 700 ms.
        toolbar.getMenu().performIdentifierAction(R.id.dallemex_action_refresh, 0);
        assertTrue(swipe.isRefreshing());
        assertFalse(toolbar.getMenu().findItem(R.id.dallemex_action_refresh).isEnabled());
        idle(700);
        assertFalse(swipe.isRefreshing());

        // Pull-to-refresh is triggered by calling the layout's registered listener, read from its
        // private field, as a swipe gesture would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertTrue(swipe.isRefreshing());
        idle(700);
        assertFalse(swipe.isRefreshing());
        // Reloading, whether from the menu item or a pull, reports nothing to the callbacks.
        assertTrue(callbacks.events.isEmpty());
    }
}
