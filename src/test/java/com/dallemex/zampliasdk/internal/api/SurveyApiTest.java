/*
 * Tests SurveyApi's failure paths against a local HTTPS backend shared by the class: an HTTP error
 * status, a non-https URL and a cancelled request. Each outcome is caught through the response
 * callback into a field. Tests count the backend's logged requests before and after to show
 * whether a call reached it.
 */
package com.dallemex.zampliasdk.internal.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dallemex.stubs.SurveyBackendStub;
import com.dallemex.zampliasdk.SdkScreens;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.List;

/** SurveyApi's error paths, against the survey backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SurveyApiTest {

    private static final String QUERY = "/API/V1/SDK/GetSurveys?UID=m&AppType=Android&PanelId=panelId";

    static SurveyBackendStub backend;

    private SurveysResponse response;
    private final List<Runnable> queued = new ArrayList<>();

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = SdkScreens.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Runs each request at once on the calling thread. */
    private SurveyApi direct() {
        // Both executors run tasks inline, so the callback has run by the time getSurveys returns.
        return new SurveyApi(Runnable::run, Runnable::run, 5000, 5000, true);
    }

    @Test
    public void aNon200StatusIsAnHttpErrorWithItsCode() {
        backend.setOutage(500);
        // Reset in finally so a failing call cannot leave the shared backend returning errors for
        // other tests.
        try {
            direct().getSurveys("https://staging.example" + QUERY, "test-key", r -> response = r);
        } finally {
            backend.setOutage(0);
        }

        assertEquals(SurveysResponse.Status.HTTP_ERROR, response.status);
        assertEquals("Error Code : 500", response.message);
    }

    @Test
    public void aNonHttpsUrlFailsWithoutAnyRequest() {
        int before = backend.requests().size();

        // An http URL ends as a network error with the no-response message, and the backend's
        // request count must not change.
        direct().getSurveys("http://staging.example" + QUERY, "test-key", r -> response = r);

        assertEquals(SurveysResponse.Status.NETWORK_ERROR, response.status);
        assertEquals(SurveyApi.MESSAGE_NO_RESPONSE, response.message);
        assertEquals(before, backend.requests().size());
    }

    @Test
    public void aCancelBeforeDeliveryDeliversNothing() {
        // The first executor only queues its task, so cancel() happens before that task runs.
        // Running the queue afterwards must send no request and deliver no response.
        SurveyApi api = new SurveyApi(queued::add, Runnable::run, 5000, 5000, true);
        int before = backend.requests().size();

        api.getSurveys("https://staging.example" + QUERY, "test-key", r -> response = r).cancel();
        queued.forEach(Runnable::run);

        assertNull(response);
        assertEquals(before, backend.requests().size());
    }

}
