/*
 * Tests that SurveyResultParser turns only an https URL on the result host into an outcome, read
 * from the status query value. It returns NONE for anything else.
 */
package com.dallemex.zampliasdk.internal;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SurveyResultParserTest {

    @Test
    public void readsTheStatusWordOfAnAllowedReturnUrl() {
        assertEquals(SurveyResult.COMPLETE, SurveyResultParser.parse("https://result.example/?status=complete"));
        assertEquals(SurveyResult.QUOTA_FULL, SurveyResultParser.parse("https://www.result.example?status=QuotaFull_2"));
        assertEquals(SurveyResult.TERMINATE, SurveyResultParser.parse("HTTPS://Result.Example:443/?x=1&status=terminated"));
        assertEquals(SurveyResult.SECURITY, SurveyResultParser.parse("https://result.example/?status=security%20fail"));
    }

    @Test
    public void anythingElseIsInconclusive() {
        // Each rejected URL differs in one respect. The cases are plain http, another subdomain, a
        // longer host, user info and another port. The rest are a non-root path, a backslash, a
        // trailing space, a different parameter name, an unknown word and a non-http scheme.
        String[] urls = {
                null, "",
                "http://result.example/?status=complete",
                "https://a.result.example/?status=complete",
                "https://result.example.evil/?status=complete",
                "https://user@result.example/?status=complete",
                "https://result.example:8443/?status=complete",
                "https://result.example/done?status=complete",
                "https://result.example\\@other.example/?status=complete",
                "https://result.example/?status=complete ",
                "https://result.example/?state=complete",
                "https://result.example/?status=ok",
                "mailto:status@result.example"};
        for (String url : urls) {
            assertEquals(url, SurveyResult.NONE, SurveyResultParser.parse(url));
        }
    }
}
