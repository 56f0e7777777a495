package com.dallemex.zampliasdk.internal;

import android.net.Uri;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Reads the terminal status word from the survey return URL.
 *
 * The result is taken only from the "status" query parameter of an https URL on an allowed host,
 * and is matched by prefix against a fixed set of known words.
 */
public final class SurveyResultParser {

    /** Return-URL hosts treated as authoritative for a result. */
    private static final Set<String> RESULT_HOSTS = Collections.unmodifiableSet(new HashSet<>(
            Arrays.asList("result.example", "www.result.example")));

    private SurveyResultParser() {}

    /**
     * Parses the terminal return URL to a result, {@link SurveyResult#NONE} when absent or
     * unrecognised.
     *
     * @param url the URL the survey finally navigated to
     * @return the status delivered to the callback, or {@code NONE} when inconclusive
     */
    public static SurveyResult parse(String url) {
        if (url == null || url.isEmpty()) return SurveyResult.NONE;
        // Reject backslashes, whitespace/control characters and DEL, on which the two parsers
        // below may disagree.
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            // The check c <= 0x20 also covers the space and every C0 control character.
            if (c == '\\' || c <= 0x20 || c == 0x7f) return SurveyResult.NONE;
        }
        Uri uri;
        URI javaUri;
        try {
            // java.net.URI throws a checked URISyntaxException. Any runtime exception from either
            // parser also counts as inconclusive.
            uri = Uri.parse(url);
            javaUri = new URI(url);
        } catch (URISyntaxException exception) {
            return SurveyResult.NONE;
        } catch (RuntimeException exception) {
            return SurveyResult.NONE;
        }
        // Non-hierarchical URLs such as "mailto:" and any scheme other than https are rejected.
        // The scheme comparison ignores case.
        if (!uri.isHierarchical() || !"https".equalsIgnoreCase(uri.getScheme())) {
            return SurveyResult.NONE;
        }
        String host = uri.getHost();
        // Only an exact host match is accepted, so a subdomain such as a.result.example is
        // rejected.
        if (host == null || !RESULT_HOSTS.contains(host.toLowerCase(Locale.ROOT))) {
            return SurveyResult.NONE;
        }
        // Both parsers must agree on the host; no userinfo, default port only.
        if (!host.equalsIgnoreCase(javaUri.getHost())
                || javaUri.getRawUserInfo() != null
                || uri.getEncodedUserInfo() != null
                || (uri.getPort() != -1 && uri.getPort() != 443)) {
            return SurveyResult.NONE;
        }
        String path = uri.getPath();
        if (path != null && !path.isEmpty() && !"/".equals(path)) {
            return SurveyResult.NONE;
        }
        try {
            // Uses the decoded value of the status parameter. A missing parameter gives NONE.
            return fromStatus(uri.getQueryParameter("status"));
        } catch (RuntimeException exception) {
            return SurveyResult.NONE;
        }
    }

    /**
     * Returns the result for a decoded {@code status} value.
     *
     * @param status the decoded {@code status} query value
     * @return the corresponding result, or {@link SurveyResult#NONE} when unrecognised or absent
     */
    static SurveyResult fromStatus(String status) {
        if (status == null) return SurveyResult.NONE;
        // Prefix match, so a status word with a suffix still resolves.
        String value = status.toLowerCase(Locale.ROOT);
        // The match ignores case and allows suffixes: "COMPLETED" and "complete_1" both give
        // COMPLETE. No word is a prefix of another, so the order of these checks does not change
        // any result.
        if (value.startsWith("terminate")) return SurveyResult.TERMINATE;
        if (value.startsWith("security")) return SurveyResult.SECURITY;
        if (value.startsWith("quotafull")) return SurveyResult.QUOTA_FULL;
        if (value.startsWith("complete")) return SurveyResult.COMPLETE;
        return SurveyResult.NONE;
    }
}
