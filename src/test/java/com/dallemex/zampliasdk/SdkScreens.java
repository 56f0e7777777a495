package com.dallemex.zampliasdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.widget.ImageButton;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dallemex.stubs.SurveyBackendStub;
import com.dallemex.zampliasdk.activity.SurveyActivity;
import com.dallemex.zampliasdk.activity.ZampActivity;
import com.dallemex.zampliasdk.builder.Params;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Drives the SDK's screens under Robolectric the way the host app and a user would. */
public final class SdkScreens {

    private SdkScreens() {}

    /** Initialises the SDK with {@code config} and opens the survey list from a host activity. */
    public static ActivityController<ZampActivity> showSurveys(DallemexConfig config, Params params,
                                                               RecordingCallbacks callbacks) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DallemexApp.getInstance().initialize(host, config);
        DallemexApp.showAvailableSurveys(host, params, callbacks);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull("the survey list was not started", intent);
        return Robolectric.buildActivity(ZampActivity.class, intent).setup();
    }

    /** Starts the survey backend stand-in on port 443 with the build's key and stubs/surveys.tsv. */
    public static SurveyBackendStub startBackend() throws Exception {
        return SurveyBackendStub.start(443, Paths.get("target/stub/stub.p12"), Paths.get("stubs/surveys.tsv"));
    }

    /** Lets {@code ms} of main-thread time pass (the mock source answers after 700 ms). */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until {@code done} holds, while network threads answer; 10 s at most. */
    public static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle(0);
        }
    }

    /** Sets Robolectric's device network: connected to the internet, or no network at all. */
    public static void setOnline(boolean online) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        if (online) {
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
        } else {
            shadowOf(manager).setActiveNetworkInfo(null);
        }
    }

    /** The texts of the visible text views under {@code root}, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The list rows as laid out: the header first, then the cards. */
    public static RecyclerView list(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.dallemex_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** Taps the card at list position {@code position} and opens the survey screen it starts. */
    public static ActivityController<SurveyActivity> tapSurvey(ZampActivity screen, int position) {
        list(screen).getChildAt(position).findViewById(R.id.dallemex_card).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SurveyActivity.class, intent).setup();
    }

    /** Hands the finished survey screen's result back to the list, as the system would. */
    public static void returnResult(ZampActivity screen, SurveyActivity survey) {
        Intent request = new Intent(screen, SurveyActivity.class);
        shadowOf(screen).receiveResult(request, shadowOf(survey).getResultCode(), shadowOf(survey).getResultIntent());
    }

    /** Taps the toolbar's close X. */
    public static void tapClose(Activity screen) {
        Toolbar toolbar = screen.findViewById(R.id.dallemex_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton
                    && toolbar.getNavigationContentDescription().equals(child.getContentDescription())) {
                child.performClick();
                return;
            }
        }
        throw new AssertionError("The toolbar has no close button");
    }

    public static WebView webView(SurveyActivity survey) {
        return survey.findViewById(R.id.dallemex_webview);
    }

    public static WebViewClient client(SurveyActivity survey) {
        return shadowOf(webView(survey)).getWebViewClient();
    }

    /** A navigation to {@code url}, in the main frame or a subframe, as the WebView reports it. */
    public static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** Taps the link {@code url} on the survey page. */
    public static void followLink(SurveyActivity survey, String url) {
        WebView web = webView(survey);
        if (!client(survey).shouldOverrideUrlLoading(web, request(url, true))) {
            web.loadUrl(url);
        }
    }
}
