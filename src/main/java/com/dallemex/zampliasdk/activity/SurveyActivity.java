/*
 * Hosts one survey page in a WebView and reports how it ended to the caller as an activity result.
 * newIntent packs the link, mock flag and theme into extras, and onCreate rebuilds the theme from
 * them, builds a restricted WebView and loads either the remote link or a bundled HTML page. Every
 * main-frame navigation passes through interceptNavigation, which turns a recognised result URL
 * into finishWith and blocks non-https schemes. Load failures, certificate errors and renderer
 * crashes replace the page with an error state, and back or toolbar navigation asks before
 * leaving. The finished flag lets finishWith set the result once, and readResult decodes it for
 * the caller.
 */
package com.dallemex.zampliasdk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.dallemex.zampliasdk.R;
import com.dallemex.zampliasdk.DallemexTheme;
import com.dallemex.zampliasdk.internal.Endpoints;
import com.dallemex.zampliasdk.internal.RemoteSurveySource;
import com.dallemex.zampliasdk.internal.SessionHandoff;
import com.dallemex.zampliasdk.internal.SurveyResult;
import com.dallemex.zampliasdk.internal.SurveyResultParser;
import com.dallemex.zampliasdk.internal.ZLog;
import com.dallemex.zampliasdk.internal.ui.StateViews;
import com.dallemex.zampliasdk.internal.ui.DallemexStyler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Renders one survey in a WebView.
 */
public class SurveyActivity extends AppCompatActivity {

    /**
     * Extra keys written by newIntent and read back in onCreate and themeFromIntent.
     */
    private static final String EXTRA_LINK = "com.dallemex.zampliasdk.LINK";
    private static final String EXTRA_MOCK = "com.dallemex.zampliasdk.MOCK";
    private static final String EXTRA_ACCENT = "com.dallemex.zampliasdk.ACCENT";
    private static final String EXTRA_CORNERS = "com.dallemex.zampliasdk.CORNERS";

    /**
     * Written only by finishWith and read by readResult.
     */
    private static final String EXTRA_RESULT = "com.dallemex.zampliasdk.RESULT";
    /**
     * The mock page is loaded under this base plus "survey", so a navigation to MOCK_CLOSED_URL on
     * the same host is treated as the user closing the survey.
     */
    private static final String MOCK_BASE_URL = "https://mock.dallemex.invalid/";
    private static final String MOCK_CLOSED_URL = "https://mock.dallemex.invalid/closed";

    private String link;
    private boolean mock;
    /**
     * Set once in finishWith; afterwards navigations are cancelled, errors are ignored and the
     * leave dialog no longer opens.
     */
    private boolean finished;
    /**
     * True while the error state is shown; confirmLeave then leaves at once without asking.
     */
    private boolean showingError;
    /**
     * Filled by onReceivedError, read by showError and cleared by retry.
     */
    private String lastErrorDetail;
    private boolean lastErrorLooksBlocked;
    private WebView webView;
    private LinearProgressIndicator progress;
    private StateViews stateViews;
    private DallemexStyler styler;
    private AlertDialog leaveDialog;

    static Intent newIntent(Context context, String link, boolean mock, DallemexTheme theme) {
        Intent intent = new Intent(context, SurveyActivity.class);
        intent.putExtra(EXTRA_LINK, link);
        intent.putExtra(EXTRA_MOCK, mock);
        // The accent is optional and is put only when set, so themeFromIntent can use hasExtra to
        // keep the builder's default.
        if (theme.getAccentColor() != null) {
            intent.putExtra(EXTRA_ACCENT, theme.getAccentColor().intValue());
        }
        // The corner style travels as its enum name and is parsed back with valueOf.
        intent.putExtra(EXTRA_CORNERS, theme.getCornerStyle().name());
        return intent;
    }

    /**
     * Maps the returned intent to the SurveyResult on either success or abandon.
     *
     * @param data the activity result intent (may be null)
     * @return the SurveyResult to report to the integrator
     */
    static SurveyResult readResult(Intent data) {
        if (data == null) {
            return SurveyResult.ABANDONED;
        }
        try {
            // A missing extra becomes the string "null", which valueOf rejects, so it ends in the
            // catch as ABANDONED; NONE is mapped to ABANDONED too, so callers see only a real
            // outcome or an abandon.
            SurveyResult result = SurveyResult.valueOf(String.valueOf(data.getStringExtra(EXTRA_RESULT)));
            return result == SurveyResult.NONE ? SurveyResult.ABANDONED : result;
        } catch (IllegalArgumentException notAResult) {
            return SurveyResult.ABANDONED;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Set on the delegate before the base context is attached, so the activity starts in the
        // session's color mode.
        getDelegate().setLocalNightMode(DallemexStyler.nightMode(SessionHandoff.colorMode()));
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DallemexTheme theme = themeFromIntent(getIntent());
        link = getIntent().getStringExtra(EXTRA_LINK);
        mock = getIntent().getBooleanExtra(EXTRA_MOCK, false);
        // Without a link, or when SessionHandoff reports no use in this process, the activity
        // finishes as abandoned before any view is inflated; the return keeps the view fields
        // null.
        if (link == null || !SessionHandoff.usedInThisProcess()) {
            finishWith(SurveyResult.ABANDONED);
            return;
        }

        setContentView(R.layout.dallemex_activity_survey);
        styler = new DallemexStyler(this, theme);
        View root = findViewById(R.id.dallemex_root);
        FrameLayout container = findViewById(R.id.dallemex_web_container);
        MaterialToolbar toolbar = findViewById(R.id.dallemex_toolbar);
        progress = findViewById(R.id.dallemex_progress);
        stateViews = new StateViews(root, styler);

        styler.applyWindow(this, root, container);
        styler.toolbar(toolbar);
        // Toolbar navigation and the back callback below both route to confirmLeave.
        toolbar.setNavigationOnClickListener(v -> confirmLeave());
        progress.setIndicatorColor(styler.palette().accent);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                confirmLeave();
            }
        });

        // Creating a WebView can throw when no WebView provider is usable; webView then stays
        // null, so showError takes its branch with no retry.
        try {
            webView = createWebView();
        } catch (RuntimeException unavailable) {
            ZLog.d("WebView unavailable: " + unavailable.getClass().getSimpleName());
            showError(false);
            return;
        }
        // Index 0 puts the WebView first in the container, so any other children draw on top of
        // it.
        container.addView(webView, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // restoreState returns null when nothing could be restored; on success the restored page
        // is kept instead of loading the survey again.
        if (savedInstanceState != null && webView.restoreState(savedInstanceState) != null) {
            return;
        }
        loadSurvey();
    }

    private static DallemexTheme themeFromIntent(Intent intent) {
        DallemexTheme.Builder builder = new DallemexTheme.Builder();
        if (intent.hasExtra(EXTRA_ACCENT)) {
            // The default 0 is never used, because hasExtra was checked first.
            builder.setAccentColor(intent.getIntExtra(EXTRA_ACCENT, 0));
        }
        builder.setColorMode(SessionHandoff.colorMode());
        // A missing or unknown name makes valueOf throw, which leaves the builder's default
        // corners.
        try {
            builder.setCornerStyle(DallemexTheme.CornerStyle.valueOf(String.valueOf(intent.getStringExtra(EXTRA_CORNERS))));
        } catch (IllegalArgumentException keepDefault) {
            // keep the default corners
        }
        return builder.build();
    }

    private WebView createWebView() {
        WebView view = new WebView(this);
        view.setId(R.id.dallemex_webview);
        WebSettings settings = view.getSettings();
        // Scripts and DOM storage are on for the survey page, while file, content, geolocation and
        // popup access stay off.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setGeolocationEnabled(false);
        settings.setSupportMultipleWindows(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setBuiltInZoomControls(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.setSafeBrowsingEnabled(true);
        }
        // In mock mode network loads are blocked, so the bundled page can only navigate, not
        // fetch.
        settings.setBlockNetworkLoads(mock);

        CookieManager.getInstance().setAcceptCookie(true);
        view.setWebViewClient(new SurveyWebViewClient());
        view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView v, int newProgress) {
                showProgress(newProgress);
            }
        });
        return view;
    }

    /**
     * Shared by onCreate and retry; clears the error state and shows the WebView before loading.
     */
    private void loadSurvey() {
        if (webView == null) {
            return;
        }
        showingError = false;
        stateViews.hide();
        webView.setVisibility(View.VISIBLE);
        if (mock) {
            // Giving the bundled HTML an https base URL on the mock host makes its links resolve
            // to https URLs that interceptNavigation can match.
            webView.loadDataWithBaseURL(MOCK_BASE_URL + "survey", readMockPage(),
                    "text/html", "utf-8", null);
        } else {
            webView.loadUrl(link);
        }
    }

    private String readMockPage() {
        StringBuilder html = new StringBuilder();
        try (InputStream in = getResources().openRawResource(R.raw.dallemex_mock_survey);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line terminators, so '\n' is appended back; a resource "a\r\nb"
                // becomes "a\nb\n".
                html.append(line).append('\n');
            }
        } catch (IOException missing) {
            // When the raw resource cannot be read, a minimal page is shown instead of an error
            // state.
            return "<html><body>Mock survey unavailable</body></html>";
        }
        return html.toString();
    }

    private void showProgress(int percent) {
        // At 100 the bar is hidden; below that it shows at least 8 so it stays visible, so 3 is
        // drawn as 8 and 40 as 40.
        if (percent >= 100) {
            progress.hide();
        } else {
            progress.show();
            progress.setProgressCompat(Math.max(percent, 8), true);
        }
    }

    /**
     * Returns true when the load must be cancelled and false to let the WebView continue.
     */
    private boolean interceptNavigation(String url) {
        // After finishWith, every further navigation is cancelled.
        if (finished) {
            return true;
        }
        if (url == null) {
            return false;
        }
        // The close URL and result URLs are checked before the scheme filter, so a result URL ends
        // the survey whatever its scheme.
        if (mock && MOCK_CLOSED_URL.equals(url)) {
            finishWith(SurveyResult.ABANDONED);
            return true;
        }
        SurveyResult result = SurveyResultParser.parse(url);
        if (result != SurveyResult.NONE) {
            ZLog.d("Survey ended: " + result);
            finishWith(result);
            return true;
        }
        String scheme = Uri.parse(url).getScheme();
        scheme = scheme == null ? "" : scheme.toLowerCase(Locale.ROOT);
        if ("https".equals(scheme) || "about".equals(scheme)) {
            return false;
        }
        if ("http".equals(scheme)) {
            ZLog.d("Blocked an insecure page: " + Endpoints.redact(url));
            showError(true);
        } else {
            ZLog.d("Blocked a non-web link with scheme " + scheme);
        }
        return true;
    }

    /**
     * With cannotRetry, or without a WebView, only a leave action is offered; otherwise retry and
     * leave are both shown.
     */
    private void showError(boolean cannotRetry) {
        showingError = true;
        progress.hide();
        if (webView != null) {
            webView.setVisibility(View.INVISIBLE);
        }
        // A page the WebView refuses to open at all cannot be retried
        if (cannotRetry || webView == null) {
            stateViews.show(
                    styler.stateBadge(R.drawable.dallemex_ic_error, false),
                    null,
                    getString(R.string.dallemex_survey_insecure_title),
                    getString(R.string.dallemex_survey_insecure_message),
                    getString(R.string.dallemex_action_leave_survey),
                    v -> finishWith(SurveyResult.ABANDONED),
                    null,
                    null);
        } else {
            // The blocked message is chosen when onReceivedError saw a host or connect failure
            // while the device reported being online.
            int message = lastErrorLooksBlocked
                    ? R.string.dallemex_survey_blocked_message : R.string.dallemex_survey_error_message;
            // Any stored detail goes below the message after a blank line.
            stateViews.show(
                    styler.stateBadge(R.drawable.dallemex_ic_offline, false),
                    null,
                    getString(R.string.dallemex_survey_error_title),
                    lastErrorDetail == null ? getString(message) : getString(message) + "\n\n" + lastErrorDetail,
                    getString(R.string.dallemex_action_retry),
                    v -> retry(),
                    getString(R.string.dallemex_action_leave_survey),
                    v -> finishWith(SurveyResult.ABANDONED));
        }
    }

    /**
     * Clears the stored error so a later failure starts from fresh values.
     */
    private void retry() {
        if (webView == null) {
            return;
        }
        lastErrorDetail = null;
        lastErrorLooksBlocked = false;
        showingError = false;
        stateViews.hide();
        webView.setVisibility(View.VISIBLE);
        // Reload only a page that actually loaded, otherwise start again
        if (webView.getUrl() == null || mock) {
            loadSurvey();
        } else {
            webView.reload();
        }
    }

    private void confirmLeave() {
        if (finished) {
            return;
        }
        // While an error is shown there is nothing to lose, so the user leaves without the dialog.
        if (showingError) {
            finishWith(SurveyResult.ABANDONED);
            return;
        }
        // Guards against stacking a second dialog on a repeated back press.
        if (leaveDialog != null && leaveDialog.isShowing()) {
            return;
        }
        leaveDialog = new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.dallemex_leave_title)
                .setMessage(R.string.dallemex_leave_message)
                .setNegativeButton(R.string.dallemex_leave_cancel, null)
                .setPositiveButton(R.string.dallemex_leave_confirm,
                        (dialog, which) -> finishWith(SurveyResult.ABANDONED))
                .create();
        leaveDialog.show();
        // Buttons are recoloured after show(), because AlertDialog creates its buttons only when
        // shown.
        int accentText = styler.palette().accentText;
        leaveDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(accentText);
        leaveDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(accentText);
    }

    private void finishWith(SurveyResult result) {
        if (finished) {
            return;
        }
        // The flag is set before finish so any re-entrant call, such as a navigation callback,
        // returns early; the result code is always RESULT_OK and the outcome travels in the extra.
        finished = true;
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, result.name()));
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Mock state is never saved, so a recreated mock activity always reloads the bundled page.
        if (webView != null && !mock) {
            webView.saveState(outState);
        }
    }

    @Override
    protected void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed here so it does not outlive the activity's window.
        if (leaveDialog != null) {
            leaveDialog.dismiss();
            leaveDialog = null;
        }
        destroyWebView();
        super.onDestroy();
    }

    private void destroyWebView() {
        // The field is cleared first so other methods treat the WebView as gone; the view is
        // detached from its parent before it is destroyed.
        WebView view = webView;
        webView = null;
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            view.stopLoading();
            view.setWebChromeClient(null);
            view.destroy();
        }
    }

    private final class SurveyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Subframe loads are never parsed for results; only https and about subframes may
            // load.
            if (!request.isForMainFrame()) {
                String scheme = request.getUrl().getScheme();
                return !"https".equalsIgnoreCase(scheme) && !"about".equalsIgnoreCase(scheme);
            }
            return interceptNavigation(request.getUrl().toString());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Repeats the check for loads that skip shouldOverrideUrlLoading, such as one started
            // with loadUrl.
            if (interceptNavigation(url)) {
                view.stopLoading();
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only main-frame failures show the error state; failed subresources are ignored.
            if (request.isForMainFrame() && !finished) {
                ZLog.d("Page failed to load, error " + error.getErrorCode());
                String host = request.getUrl() == null ? null : request.getUrl().getHost();
                CharSequence description = error.getDescription();
                // The detail uses the error description, or the numeric code when it is empty, and
                // the host, or "?" when it is unknown.
                lastErrorDetail = getString(R.string.dallemex_survey_error_detail,
                        description == null || description.length() == 0 ? String.valueOf(error.getErrorCode()) : description,
                        host == null ? "?" : host);
                int code = error.getErrorCode();
                // ERROR_HOST_LOOKUP while online counts as blocked; the same code while offline
                // gets the generic message.
                lastErrorLooksBlocked = (code == WebViewClient.ERROR_HOST_LOOKUP
                        || code == WebViewClient.ERROR_CONNECT) && RemoteSurveySource.isOnline(SurveyActivity.this);
                showError(false);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Certificate errors are always cancelled, never accepted, and no retry is offered.
            handler.cancel();
            if (!finished) {
                ZLog.d("Blocked a page with an invalid certificate");
                showError(true);
            }
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // The dead WebView is destroyed, and returning true reports the crash as handled so
            // the app process keeps running.
            destroyWebView();
            if (!finished) {
                showError(true);
            }
            return true;
        }
    }
}
