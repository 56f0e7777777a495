/*
 * Checks under Robolectric which calls to the show-surveys entry point start the survey list and
 * which only report onZAMInitializationFailed. It also checks that the config's debug flag
 * switches the SDK log on and off. Each show call first initialises the singleton with a new
 * config, so the environment can change between calls.
 */
package com.dallemex.zampliasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;

import com.dallemex.zampliasdk.builder.Params;
import com.dallemex.zampliasdk.callback.Environment;
import com.dallemex.zampliasdk.internal.ZLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/** What DallemexApp.showAvailableSurveys refuses, and the debug logging switch. */
@RunWith(RobolectricTestRunner.class)
public class DallemexAppTest {

    private final RecordingCallbacks callbacks = new RecordingCallbacks();
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    /** Shows surveys with {@code environment} and returns whether the survey list was started. */
    private boolean show(Environment environment, Activity activity, Params params) {
        DallemexApp.getInstance().initialize(host, new DallemexConfig.Builder(environment).build());
        DallemexApp.showAvailableSurveys(activity, params, callbacks);
        // A started activity is looked up on host only, and reading it also removes it, so each
        // call sees only its own start.
        return shadowOf(host).getNextStartedActivity() != null;
    }

    @Test
    public void refusesWhatCannotStartASession() {
        Params complete = new Params.Builder("key").setRespondentId("member").build();
        // Each of these fails: a null activity, null params, a blank key, and an empty respondent
        // id in PRODUCTION.
        assertFalse(show(Environment.TEST, null, complete));
        assertFalse(show(Environment.TEST, host, null));
        assertFalse(show(Environment.TEST, host, new Params.Builder(" ").setRespondentId("member").build()));
        assertFalse(show(Environment.PRODUCTION, host, new Params.Builder("key").setRespondentId("").build()));

        // Each refusal is reported exactly once, and the complete params still start the list
        // afterwards.
        assertEquals(4, callbacks.events.size());
        assertTrue(callbacks.events.stream().allMatch("onZAMInitializationFailed"::equals));
        assertTrue(show(Environment.TEST, host, complete));
    }

    @Test
    public void mockNeedsADebuggableBuildButNoKey() {
        Params none = new Params.Builder(null).build();
        assertTrue(show(Environment.MOCK, host, none));

        // Clearing the debuggable flag on the host's application makes the mock environment refuse
        // to start.
        host.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;

        assertFalse(show(Environment.MOCK, host, none));
        assertEquals(Arrays.asList("onZAMInitializationFailed"), callbacks.events);
    }

    @Test
    public void debugLoggingFollowsTheConfig() {
        DallemexApp.getInstance().initialize(host,
                new DallemexConfig.Builder(Environment.MOCK).setDebugLogging(true).build());
        assertEquals("Initialised for MOCK", ShadowLog.getLogsForTag("DallemexSDK").get(0).msg);
        ShadowLog.clear();

        // Initialising again without the flag turns logging off, so even a direct warning writes
        // nothing.
        DallemexApp.getInstance().initialize(host, new DallemexConfig.Builder(Environment.TEST).build());
        ZLog.w("not written");

        assertTrue(ShadowLog.getLogsForTag("DallemexSDK").isEmpty());
    }
}
