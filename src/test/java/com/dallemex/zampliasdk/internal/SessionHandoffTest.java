/*
 * Tests the static handoff that passes a Session between screens through an integer token. take
 * returns the session only for the latest token, and only once. Putting a new session releases the
 * callbacks of the session it replaces. The handoff's state is static, so each test takes only
 * tokens from its own put.
 */
package com.dallemex.zampliasdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dallemex.zampliasdk.DallemexConfig;
import com.dallemex.zampliasdk.DallemexTheme;
import com.dallemex.zampliasdk.RecordingCallbacks;
import com.dallemex.zampliasdk.callback.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionHandoffTest {

    /**
     * Builds a mock-environment session with the given theme color mode, so a test can check the
     * mode SessionHandoff reports.
     */
    private static Session session(DallemexTheme.ColorMode mode, RecordingCallbacks callbacks) {
        DallemexConfig config = new DallemexConfig.Builder(Environment.MOCK)
                .setTheme(new DallemexTheme.Builder().setColorMode(mode).build()).build();
        return new Session("key", "member", "panel", config, new CallbackDispatcher(callbacks));
    }

    @Test
    public void onlyTheCurrentTokenTakesTheSessionAndOnlyOnce() {
        Session session = session(DallemexTheme.ColorMode.DARK, new RecordingCallbacks());
        int token = SessionHandoff.put(session);

        assertNull(SessionHandoff.take(token + 1));
        assertSame(session, SessionHandoff.take(token));
        assertNull(SessionHandoff.take(token));
        assertTrue(SessionHandoff.isEmpty());
        // The color mode stays readable after take has emptied the handoff.
        assertEquals(DallemexTheme.ColorMode.DARK, SessionHandoff.colorMode());
    }

    @Test
    public void aNewSessionReleasesThePendingOneButClearDoesNot() {
        RecordingCallbacks first = new RecordingCallbacks();
        Session replaced = session(DallemexTheme.ColorMode.LIGHT, first);
        int oldToken = SessionHandoff.put(replaced);
        RecordingCallbacks second = new RecordingCallbacks();
        Session current = session(DallemexTheme.ColorMode.LIGHT, second);
        SessionHandoff.put(current);

        // A replaced session can no longer be taken, and its dispatcher stops forwarding, so the
        // back-press call reaches nothing.
        assertNull(SessionHandoff.take(oldToken));
        replaced.callbacks.onZAMBackPress();
        assertTrue(first.events.isEmpty());

        // clear empties the handoff but leaves the current session's callbacks live.
        SessionHandoff.clear();
        assertTrue(SessionHandoff.isEmpty());
        assertFalse(current.callbacks.isReleased());
    }
}
