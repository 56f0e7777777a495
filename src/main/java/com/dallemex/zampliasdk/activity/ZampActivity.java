package com.dallemex.zampliasdk.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.dallemex.zampliasdk.R;
import com.dallemex.zampliasdk.DallemexApp;
import com.dallemex.zampliasdk.DallemexConfig;
import com.dallemex.zampliasdk.DallemexTheme;
import com.dallemex.zampliasdk.internal.Session;
import com.dallemex.zampliasdk.internal.SessionHandoff;
import com.dallemex.zampliasdk.internal.SurveyResult;
import com.dallemex.zampliasdk.internal.TestHooks;
import com.dallemex.zampliasdk.internal.model.Survey;
import com.dallemex.zampliasdk.internal.ui.ConfettiView;
import com.dallemex.zampliasdk.internal.ui.StateViews;
import com.dallemex.zampliasdk.internal.ui.SurveyAdapter;
import com.dallemex.zampliasdk.internal.ui.SurveyListViewModel;
import com.dallemex.zampliasdk.internal.ui.DallemexStyler;

import java.text.NumberFormat;

/**
 * The survey flow: the survey list, the full screen survey (via {@link SurveyActivity})
 * and the result screen.
 *
 * <p>This class is only the shell. State lives in {@link SurveyListViewModel}, which
 * survives the recreation of this activity. {@code savedInstanceState} is only used to
 * know whether this is a fresh launch or a recreation; what matters is whether the
 * ViewModel kept the session.
 *
 * <p>The session is taken from {@link SessionHandoff} with the token carried in the intent.
 * The column count comes from resources and is only adjusted here for large font scales.
 */
public class ZampActivity extends AppCompatActivity implements SurveyListViewModel.Observer, SurveyAdapter.Listener {

    /** Placeholder rows shown while loading. */
    private static final int SKELETON_ROWS = 3;

    /** At or above this font scale the grid drops one column (never below one). */
    private static final float LARGE_FONT_SCALE = 1.3f;

    private SurveyListViewModel viewModel;
    private DallemexConfig config;
    private DallemexStyler styler;
    private String currency;

    private MaterialToolbar toolbar;
    private SwipeRefreshLayout swipe;
    private LinearLayout skeleton;
    private StateViews stateViews;
    private ConfettiView confetti;
    private SurveyAdapter adapter;

    /** Pulses the skeleton; kept so it can be cancelled when the list takes over. */
    private ObjectAnimator skeletonPulse;

    /** {@code resultShownAtMs} of the result the confetti celebrated, so a re-render does
     *  not replay it. {@code -1} = nothing celebrated yet. */
    private long confettiShownFor = -1;

    /** Drives the result screen's auto-close. */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Leaves the result screen once its delay has passed. */
    private final Runnable autoContinue = this::afterSurvey;

    /** Opens the survey full screen and hands the outcome back here. */
    private final ActivityResultLauncher<Intent> surveyLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onSurveyClosed(SurveyActivity.readResult(result.getData())));

    /**
     * Applied before any view is inflated so the resource qualifiers resolve dark/light.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // The colour mode comes straight from SessionHandoff because the session is only resolved
        // later, in onCreate, after the context is attached.
        getDelegate().setLocalNightMode(DallemexStyler.nightMode(SessionHandoff.colorMode()));
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(this).get(SurveyListViewModel.class);

        // On a recreation the ViewModel already holds the session; the token is only read
        // on a fresh launch. Without a session there is nothing to show, so finish.
        Session session = null;
        if (viewModel.hasSession()) {
            session = viewModel.session();
        } else if (savedInstanceState == null) {
            // A missing extra reads as 0. After process death the ViewModel is new but
            // savedInstanceState is non-null, so the token is not read again and the activity
            // finishes.
            int token = getIntent().getIntExtra(DallemexApp.EXTRA_SESSION_TOKEN, 0);
            session = SessionHandoff.take(token);
        }
        if (session == null) {
            // super.onCreate must still run before finish(); an activity that returns from
            // onCreate without calling it throws, even when it is about to close.
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        config = session.config;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.dallemex_activity_surveys);
        DallemexTheme theme = config.getTheme();
        styler = new DallemexStyler(this, theme);
        // Falls back to the SDK's default currency name when the theme sets none.
        currency = theme.getRewardCurrencyName() != null ? theme.getRewardCurrencyName()
                : getString(R.string.dallemex_default_currency);

        View root = findViewById(R.id.dallemex_root);
        toolbar = findViewById(R.id.dallemex_toolbar);
        swipe = findViewById(R.id.dallemex_swipe);
        skeleton = findViewById(R.id.dallemex_skeleton);
        RecyclerView list = findViewById(R.id.dallemex_list);

        stateViews = new StateViews(root, styler);
        confetti = findViewById(R.id.dallemex_confetti);
        confetti.setAccent(styler.palette().accent);
        styler.applyWindow(this, root, (View) swipe.getParent());

        toolbar.setTitle(theme.getScreenTitle() != null ? theme.getScreenTitle()
                : getString(R.string.dallemex_title_surveys));
        // The activity title mirrors the toolbar's title.
        setTitle(toolbar.getTitle());
        styler.toolbar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onCloseClicked());
        toolbar.setOnMenuItemClickListener(this::onMenuItem);

        int columns = getResources().getInteger(R.integer.dallemex_survey_columns);
        // Large font scales shrink a cell enough to clip text, so drop a column.
        if (getResources().getConfiguration().fontScale >= LARGE_FONT_SCALE) {
            // For example, 3 columns become 2 and 1 stays 1.
            columns = Math.max(1, columns - 1);
        }
        adapter = new SurveyAdapter(styler, currency, this);
        GridLayoutManager grid = new GridLayoutManager(this, columns);
        // columns is reassigned above, so the anonymous lookup needs this final copy.
        final int spanCount = columns;
        grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Full-width rows span the whole grid; every other item takes one cell.
                return adapter.isFullWidth(position) ? spanCount : 1;
            }
        });
        list.setLayoutManager(grid);
        list.setAdapter(adapter);

        swipe.setColorSchemeColors(styler.palette().accentText);
        swipe.setProgressBackgroundColorSchemeColor(styler.palette().surface);
        swipe.setOnRefreshListener(viewModel::load);

        buildSkeleton(columns);

        // Back leaves the result screen the same way as "done"; elsewhere it closes the
        // flow and reports the back press to the host.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (viewModel.screen() == SurveyListViewModel.Screen.RESULT) {
                    afterSurvey();
                } else {
                    close(true);
                }
            }
        });

        // Observe only once the views and session are ready, so render() has what it needs.
        viewModel.setObserver(this);
        viewModel.start(session, getApplicationContext());
        // Renders the ViewModel's current screen once, so the first frame does not wait for a
        // state change.
        render();
    }

    @Override
    protected void onDestroy() {
        // Without this, a pending auto-close could run afterSurvey() after the activity is gone.
        handler.removeCallbacks(autoContinue);
        stopSkeletonPulse();
        if (viewModel != null) {
            // The ViewModel outlives this activity, so it must drop the observer here or keep
            // calling render() on destroyed views.
            viewModel.setObserver(null);
        }
        super.onDestroy();
    }

    private boolean onMenuItem(MenuItem item) {
        if (item.getItemId() == R.id.dallemex_action_refresh) {
            viewModel.load();
            return true;
        }
        return false;
    }

    /** The toolbar close X. On the result screen it just leaves the result; elsewhere it
     *  tells the host the window closed and closes the flow. */
    private void onCloseClicked() {
        if (viewModel.screen() == SurveyListViewModel.Screen.RESULT) {
            afterSurvey();
            return;
        }
        // The host gets onZAMWindowClosed first, then onZAMBackPress from close(true).
        viewModel.session().callbacks.onZAMWindowClosed();
        close(true);
    }

    // ---------- survey choice: full screen ----------

    /** {@link SurveyAdapter.Listener}: a survey card was tapped -> open it full screen. */
    @Override
    public void onSurveyChosen(Survey survey) {
        if (viewModel.currentSurvey() != null) {
            // A survey is already open; a second tap must not launch another.
            return;
        }
        viewModel.openSurvey(survey);
        Intent intent = SurveyActivity.newIntent(this, survey.getLink(), viewModel.isMock(), config.getTheme());
        surveyLauncher.launch(intent);
    }

    /** Handles the outcome once the full screen survey is closed.
     *
     *  <p>Guards on the ViewModel's session, since the result may arrive when there is
     *  nothing left to show it on. */
    private void onSurveyClosed(SurveyResult result) {
        // viewModel stays null if the result arrives before onCreate has assigned it.
        if (viewModel == null || !viewModel.hasSession()) {
            return;
        }
        boolean worthConfirming = viewModel.finishSurvey(result);
        // A dismissed survey keeps the list. A result is confirmed on the result screen when the
        // config asks for it; otherwise the flow moves on at once.
        if (!worthConfirming) {
            return;
        }
        if (config.isShowResultScreen()) {
            viewModel.showResult(SystemClock.uptimeMillis());
        } else {
            afterSurvey();
        }
    }

    /** Leaves the result: closes the flow or reloads the list, depending on the config. */
    private void afterSurvey() {
        handler.removeCallbacks(autoContinue);
        // afterSurvey() can come from the timer, "done", back or the close X. After finishing or
        // losing the session it does nothing, so no second close or reload happens.
        if (isFinishing() || !viewModel.hasSession()) {
            return;
        }
        if (config.isCloseAfterSurvey()) {
            close(true);
        } else {
            viewModel.load();
        }
    }

    private void close(boolean notifyBackPress) {
        // Makes close() idempotent, so the host gets at most one back-press callback per finish.
        if (isFinishing()) {
            return;
        }
        if (notifyBackPress) {
            viewModel.session().callbacks.onZAMBackPress();
        }
        finish();
    }

    // ---------- state -> views ----------

    @Override
    public void onStateChanged() {
        render();
    }

    private void render() {
        SurveyListViewModel.Screen screen = viewModel.screen();
        // Any pending auto-close is cleared on every render; renderResult() posts it again with
        // the time still left, so at most one is ever queued.
        handler.removeCallbacks(autoContinue);
        // Neither the highlight nor the confetti survives a state change.
        stateViews.highlight(null);
        // On RESULT the confetti keeps running, so a re-render does not cut a burst short.
        if (screen != SurveyListViewModel.Screen.RESULT) {
            confetti.stop();
        }

        boolean checking = screen == SurveyListViewModel.Screen.LOADING;
        MenuItem refresh = toolbar.getMenu().findItem(R.id.dallemex_action_refresh);
        // Refresh is hidden on the result screen and disabled while a load is in flight.
        refresh.setVisible(screen != SurveyListViewModel.Screen.RESULT);
        refresh.setEnabled(!viewModel.isLoading());
        boolean showList = screen == SurveyListViewModel.Screen.LIST;
        swipe.setVisibility(showList ? View.VISIBLE : View.GONE);
        // The pull-to-refresh spinner only shows over a visible list.
        swipe.setRefreshing(showList && viewModel.isRefreshing());
        skeleton.setVisibility(checking ? View.VISIBLE : View.GONE);
        // A skeleton that does not move reads as a hung process, not as work in flight.
        if (checking) {
            startSkeletonPulse();
        } else {
            stopSkeletonPulse();
        }

        switch (screen) {
            case LIST:
                adapter.setSurveys(viewModel.surveys());
                stateViews.hide();
                break;
            case LOADING:
                stateViews.hide();
                break;
            case EMPTY:
                stateViews.show(styler.emptyIllustration(), getString(R.string.dallemex_empty_illustration),
                        getString(R.string.dallemex_empty_title),
                        getString(R.string.dallemex_empty_message),
                        getString(R.string.dallemex_action_refresh), v -> viewModel.load(),
                        getString(R.string.dallemex_action_go_back), v -> {
                            viewModel.session().callbacks.onZAMSurveyNotAvailable();
                            // Here the host is told onZAMSurveyNotAvailable instead of a back
                            // press, hence close(false).
                            close(false);
                        });
                break;
            case OFFLINE:
                stateViews.show(styler.stateBadge(R.drawable.dallemex_ic_offline, false), null,
                        getString(R.string.dallemex_offline_title),
                        getString(R.string.dallemex_offline_message),
                        getString(R.string.dallemex_action_retry), v -> viewModel.load(), null, null);
                break;
            case UNAVAILABLE:
                // Nothing actionable for the user: one exit.
                stateViews.show(styler.stateBadge(R.drawable.dallemex_ic_info, false), null,
                        getString(R.string.dallemex_unavailable_title),
                        getString(R.string.dallemex_unavailable_message),
                        getString(R.string.dallemex_action_go_back), v -> onCloseClicked(), null, null);
                break;
            case RESULT:
                renderResult();
                break;
            default:
                stateViews.show(styler.stateBadge(R.drawable.dallemex_ic_error, false), null,
                        getString(R.string.dallemex_error_title), getString(R.string.dallemex_error_message),
                        getString(R.string.dallemex_action_retry), v -> viewModel.load(), null, null);
                break;
        }
    }

    /** Shows the outcome of the last survey. Without a result there is nothing to show, so move on. */
    private void renderResult() {
        SurveyResult result = viewModel.lastResult();
        // A RESULT screen without a stored result is left at once, not shown empty.
        if (result == null) {
            afterSurvey();
            return;
        }

        int badge;
        String title;
        String message;
        String highlight = null;
        switch (result) {
            case COMPLETE: {
                badge = R.drawable.dallemex_ic_check;
                title = getString(R.string.dallemex_result_complete_title);
                Survey done = viewModel.lastResultSurvey();
                // -1 marks "no survey known". A reward of 0 still shows the amount line.
                int points = done == null ? -1 : done.getRewardPoints();
                if (points >= 0) {
                    // The highlight states the reward: the formatted amount plus the currency name.
                    String formatted = NumberFormat.getIntegerInstance().format(points);
                    highlight = getString(R.string.dallemex_result_complete_highlight, formatted, currency);
                    message = getString(R.string.dallemex_result_complete_message, formatted, currency);
                } else {
                    message = getString(R.string.dallemex_result_complete_message_no_reward);
                }
                break;
            }
            case QUOTA_FULL:
                badge = R.drawable.dallemex_ic_info;
                title = getString(R.string.dallemex_result_quota_title);
                message = getString(R.string.dallemex_result_quota_message);
                break;
            case SECURITY:
                badge = R.drawable.dallemex_ic_error;
                title = getString(R.string.dallemex_result_security_title);
                message = getString(R.string.dallemex_result_security_message);
                break;
            default:
                badge = R.drawable.dallemex_ic_info;
                title = getString(R.string.dallemex_result_terminate_title);
                message = getString(R.string.dallemex_result_terminate_message);
                break;
        }
        stateViews.highlight(highlight);

        stateViews.show(styler.stateBadge(badge, result == SurveyResult.COMPLETE), null, title, message,
                getString(R.string.dallemex_action_done), v -> afterSurvey(), null, null);

        // The celebration happens once per result; a re-render of the same result shows it statically.
        if (result == SurveyResult.COMPLETE && confettiShownFor != viewModel.resultShownAtMs()) {
            confettiShownFor = viewModel.resultShownAtMs();
            confetti.burst();
        }

        // Continue automatically after a fixed delay, unless a screen reader is in use.
        if (!isTouchExplorationOn()) {
            // Measured from when the result was first shown, so a re-render does not restart it.
            long elapsed = SystemClock.uptimeMillis() - viewModel.resultShownAtMs();
            // For example, with a delay of 4000 ms and 1500 ms already elapsed it posts 2500 ms;
            // once the delay has passed it posts 0 and continues at once.
            handler.postDelayed(autoContinue, Math.max(0, TestHooks.resultAutoCloseMs - elapsed));
        }
    }

    /** A screen reader narrates every heading already; the timed advance would fight it. */
    private boolean isTouchExplorationOn() {
        AccessibilityManager am = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        // A missing service counts as no screen reader, so the auto-close stays on.
        return am != null && am.isEnabled() && am.isTouchExplorationEnabled();
    }

    // ---------- skeleton ----------

    /**
     * Built in code because the column count is decided at runtime (see {@code onCreate}),
     * so the placeholders already have the final shape.
     */
    private void buildSkeleton(int columns) {
        // Clears earlier placeholders so a rebuild does not stack them.
        skeleton.removeAllViews();
        int gap = getResources().getDimensionPixelSize(R.dimen.dallemex_tile_gap);
        int cornerBar = getResources().getDimensionPixelSize(R.dimen.dallemex_space_2);
        // Header bars: {height in dp, width in percent of the screen}.
        int[][] lines = {{12, 28}, {26, 62}, {14, 88}};
        for (int[] line : lines) {
            View block = new View(this);
            block.setBackground(styler.skeletonBlock(cornerBar));
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    getResources().getDisplayMetrics().widthPixels * line[1] / 100,
                    Math.round(line[0] * getResources().getDisplayMetrics().density));
            p.setMargins(gap, cornerBar, gap, cornerBar / 2);
            skeleton.addView(block, p);
        }
        int tileHeight = getResources().getDimensionPixelSize(R.dimen.dallemex_tile_min_height);
        for (int row = 0; row < SKELETON_ROWS; row++) {
            LinearLayout tileRow = new LinearLayout(this);
            tileRow.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < columns; i++) {
                View tile = new View(this);
                tile.setBackground(styler.skeletonBlock(styler.cardRadius()));
                // Zero width with weight 1 splits the row evenly among the columns.
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, tileHeight, 1f);
                p.setMargins(gap, gap, gap, gap);
                tileRow.addView(tile, p);
            }
            skeleton.addView(tileRow, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /** One slow alpha pulse. Not started at all when the system has animations off. */
    private void startSkeletonPulse() {
        // Already pulsing: a second animator would fight the first over the alpha.
        if (skeletonPulse != null) {
            return;
        }
        // areAnimatorsEnabled() exists from API 26 on. Below that the pulse always starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !ValueAnimator.areAnimatorsEnabled()) {
            return;
        }
        // The alpha goes from 1.0 to 0.45 over 800 ms and back, one full cycle every 1.6 s, until
        // cancelled.
        skeletonPulse = ObjectAnimator.ofFloat(skeleton, View.ALPHA, 1.0f, 0.45f);
        skeletonPulse.setDuration(800);
        skeletonPulse.setRepeatMode(ValueAnimator.REVERSE);
        skeletonPulse.setRepeatCount(ValueAnimator.INFINITE);
        skeletonPulse.start();
    }

    private void stopSkeletonPulse() {
        if (skeletonPulse != null) {
            skeletonPulse.cancel();
            skeletonPulse = null;
        }
        if (skeleton != null) {
            // cancel() leaves the alpha wherever the pulse stopped, so it is reset to opaque.
            // skeleton is null when onCreate finished early.
            skeleton.setAlpha(1f);
        }
    }

}
