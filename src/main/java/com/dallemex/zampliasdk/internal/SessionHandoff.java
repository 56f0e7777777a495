package com.dallemex.zampliasdk.internal;

import com.dallemex.zampliasdk.DallemexTheme;

/**
 * Hands a {@link Session} to the Activity that is launched for it. The session stays in this
 * process's memory and the caller carries only an opaque {@code int} token.
 *
 * Single slot: registering a new session releases any session still pending.
 */
public final class SessionHandoff {

    private static final Object LOCK = new Object();

    /**
     * Guarded by LOCK, together with nextToken and pendingToken.
     */
    private static Session pending;
    /**
     * 0 means nothing is pending, so tokens start at 1.
     */
    private static int nextToken = 1;
    private static int pendingToken = 0;

    /** Color mode of the most recently registered session. */
    private static volatile DallemexTheme.ColorMode colorMode = DallemexTheme.ColorMode.FOLLOW_SYSTEM;

    /** Whether any session has been registered in this process. */
    private static volatile boolean usedInThisProcess = false;

    private SessionHandoff() {}

    /**
     * The color mode of the most recently registered session, readable after the session has
     * been taken.
     */
    public static DallemexTheme.ColorMode colorMode() {
        return colorMode;
    }

    /**
     * Registers a session for the next launch and returns the token to carry in the launch
     * Intent. Any session already pending is released, because it can never be taken.
     *
     * @param session the session to hand off
     * @return token identifying this session
     */
    public static int put(Session session) {
        synchronized (LOCK) {
            // Releases the replaced session's callbacks, so its host hears nothing further.
            if (pending != null) pending.release();
            pending = session;
            // Recorded here because the Activity reads it after take() has emptied the slot. This
            // needs a non-null session, config and theme.
            colorMode = session.config.getTheme().getColorMode();
            usedInThisProcess = true;
            // A token from an earlier put no longer matches, so relaunching an old Intent gets
            // null.
            pendingToken = nextToken++;
            return pendingToken;
        }
    }

    /**
     * @return {@code true} once {@link #put(Session)} has been called this process
     */
    public static boolean usedInThisProcess() {
        // Never goes back to false, even after take or clear.
        return usedInThisProcess;
    }

    /**
     * Whether no session is pending, without consuming anything.
     *
     * @return {@code true} when {@link #take(int)} would return {@code null} regardless of token
     */
    public static boolean isEmpty() {
        synchronized (LOCK) {
            return pending == null;
        }
    }

    /**
     * Takes the session registered under {@code token}, clearing the slot.
     *
     * @param token the token returned by {@link #put(Session)}
     * @return the registered session, or {@code null} if the token does not match
     */
    public static Session take(int token) {
        synchronized (LOCK) {
            // A mismatched token leaves the pending session in place for the correct token.
            if (pending == null || token != pendingToken) return null;
            Session session = pending;
            pending = null;
            pendingToken = 0;
            return session;
        }
    }

    /**
     * Discards any pending session.
     */
    public static void clear() {
        synchronized (LOCK) {
            // Unlike put, this does not release the dropped session's callbacks.
            pending = null;
            pendingToken = 0;
        }
    }
}
