package com.dallemex.zampliasdk.internal.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dallemex.zampliasdk.internal.model.Survey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SurveyJsonParserTest {

    @Test
    public void keepsTheUsableSurveysAndFillsDefaults() {
        SurveysResponse response = SurveyJsonParser.parse("{\"success\": true, \"result\": {\"success\": true, \"data\": ["
                + "{\"SurveyId\": 1, \"Name\": \"A\", \"CPI\": 0.5, \"Link\": \"https://s.example/1\"},"
                + "{\"SurveyId\": 2, \"Name\": null, \"CPI\": null, \"LOI\": \"x\", \"Link\": \" HTTPS://s.example/2 \"},"
                + "{\"Name\": \"no id\", \"Link\": \"https://s.example/3\"},"
                + "{\"SurveyId\": \"four\", \"Link\": \"https://s.example/4\"},"
                + "{\"SurveyId\": 5, \"Link\": \"http://s.example/5\"},"
                + "{\"SurveyId\": 6, \"Link\": null}, 7]}}");

        assertEquals(SurveysResponse.Status.SUCCESS, response.status);
        assertEquals(2, response.surveys.size());
        Survey first = response.surveys.get(0);
        assertEquals("0.5", first.getCpi());
        assertEquals(50, first.getRewardPoints());
        Survey second = response.surveys.get(1);
        assertEquals("", second.getName());
        assertNull(second.getCpi());
        assertEquals(-1, second.getRewardPoints());
        assertEquals(0, second.getMinutes());
        assertEquals("HTTPS://s.example/2", second.getLink());
    }

    @Test
    public void refusalsUnavailabilityAndBrokenBodies() {
        SurveysResponse rejected = SurveyJsonParser.parse("{\"success\": false, \"message\": \"Unknown key\"}");
        assertEquals(SurveysResponse.Status.REJECTED, rejected.status);
        assertEquals("Unknown key", rejected.message);

        SurveysResponse unavailable = SurveyJsonParser.parse(
                "{\"success\": true, \"result\": {\"success\": false, \"message\": \"Not here\"}}");
        assertEquals(SurveysResponse.Status.NOT_AVAILABLE, unavailable.status);
        assertEquals("Not here", unavailable.message);

        for (String body : new String[] {null, " ", "[]", "{\"result\": {}}", "{\"success\": true}",
                "{\"success\": true, \"result\": {\"success\": true}}"}) {
            assertEquals(body, SurveysResponse.Status.MALFORMED, SurveyJsonParser.parse(body).status);
        }
    }
}
