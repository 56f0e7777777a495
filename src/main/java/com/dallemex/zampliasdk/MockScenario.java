package com.dallemex.zampliasdk;

/**
 * The preview-list scenario used with
 * {@link com.dallemex.zampliasdk.callback.Environment#MOCK}.
 */
public enum MockScenario {
  /** A list of preview surveys. */
  SURVEYS,

  /** An available list with no surveys. */
  EMPTY,

  /** A failure. */
  ERROR,

  /** An offline connectivity failure. */
  OFFLINE,

  /** A delayed response. */
  SLOW
}
