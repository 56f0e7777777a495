/*
 * Lets the user pick environment, mock scenario, reward mode, theme and launch options, kept in
 * the SharedPreferences that DemoSettings reads when building the SDK config and params. load
 * fills the controls from prefs only on a fresh create, and save writes every control back in one
 * synchronous commit on pause and before launching surveys. While started, the activity is the
 * DemoCallbacks listener and redraws the shared log text on each change.
 */
package com.dallemex.zampliasurveys;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;
import com.dallemex.zampliasdk.MockScenario;
import com.dallemex.zampliasdk.DallemexTheme;
import com.dallemex.zampliasdk.callback.Environment;

/**
 * Developer settings del demo: modo, escenario de mock, toggle de recompensa, y personalización
 * (acento, modo claro/oscuro, esquinas, panelId, moneda, título). Los controles se guardan a prefs
 * en onPause() y al abrir las encuestas. Muestra además el log de callbacks (bitácora compartida
 * vía DemoCallbacks).
 */
public class DeveloperActivity extends AppCompatActivity implements DemoCallbacks.Listener {

    /**
     * Wraps the application context, so it does not hold on to this activity.
     */
    private DemoSettings settings;
    private DemoCallbacks callbacks;

    private MaterialButtonToggleGroup groupEnvironment;
    private ChipGroup groupScenario;
    private MaterialButtonToggleGroup groupReward;
    private ChipGroup groupAccent;
    private MaterialButtonToggleGroup groupMode;
    private MaterialButtonToggleGroup groupCorners;
    private TextInputEditText edPanelId;
    private TextInputEditText edCurrency;
    private TextInputEditText edTitle;
    private MaterialSwitch switchResult;
    private MaterialSwitch switchClose;
    private MaterialSwitch switchLogging;
    private TextView tvLog;
    /**
     * Shown only while the Mock environment button is checked.
     */
    private View sectionScenario;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developer);
        applyWindowInsets();

        settings = new DemoSettings(this);
        callbacks = DemoCallbacks.get(this);

        groupEnvironment = findViewById(R.id.groupEnvironment);
        groupScenario = findViewById(R.id.groupScenario);
        groupReward = findViewById(R.id.groupReward);
        groupAccent = findViewById(R.id.groupAccent);
        groupMode = findViewById(R.id.groupMode);
        groupCorners = findViewById(R.id.groupCorners);
        edPanelId = findViewById(R.id.edPanelId);
        edCurrency = findViewById(R.id.edCurrency);
        edTitle = findViewById(R.id.edTitle);
        switchResult = findViewById(R.id.switchResult);
        switchClose = findViewById(R.id.switchClose);
        switchLogging = findViewById(R.id.switchLogging);
        tvLog = findViewById(R.id.tvLog);
        sectionScenario = findViewById(R.id.sectionScenario);

        // Skipped on recreation so stored values do not overwrite what the views already hold.
        if (savedInstanceState == null) {
            load();
        }

        // Run once to match the initial selection, then again on every environment toggle.
        updateScenarioVisibility();
        groupEnvironment.addOnButtonCheckedListener((group, checkedId, isChecked) -> updateScenarioVisibility());

        // save commits synchronously, so prefs hold the current controls before the launch; the
        // respondent fallback keeps the id that DemoSettings.sdkParams reads from being empty.
        findViewById(R.id.btnShowSurveys).setOnClickListener(v -> {
            save();
            if (settings.memberId().isEmpty()) {
                settings.setMemberId(getString(R.string.demo_default_respondent));
            }
            SurveyLauncher.showSurveys(this);
        });
        findViewById(R.id.btnClearLog).setOnClickListener(v -> callbacks.clearLog());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Replaces any listener MainActivity registered; the immediate onLogChanged shows entries
        // added while this screen was stopped.
        callbacks.setListener(this);
        onLogChanged();
    }

    @Override
    protected void onPause() {
        // Saving here means MainActivity's onResume renders the mode chip from the environment
        // just chosen.
        save();
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Only clears the listener if it is still this activity.
        callbacks.removeListener(this);
        super.onStop();
    }

    private void updateScenarioVisibility() {
        // With nothing checked, getCheckedButtonId returns View.NO_ID, so the section is hidden.
        sectionScenario.setVisibility(groupEnvironment.getCheckedButtonId() == R.id.envMock
                ? View.VISIBLE : View.GONE);
    }

    /** Edge-to-edge: padding de la status bar arriba y de la barra de gestos/IME abajo. */
    private void applyWindowInsets() {
        // Content draws behind the system bars; bar icons are set dark on a light theme and light
        // in night mode.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        boolean night = (getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        WindowInsetsControllerCompat bars = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        bars.setAppearanceLightStatusBars(!night);
        bars.setAppearanceLightNavigationBars(!night);

        View scroll = findViewById(R.id.scroll);
        ViewCompat.setOnApplyWindowInsetsListener(scroll, (view, insets) -> {
            // Bars, cutout and keyboard are combined into one padding, so the keyboard pushes the
            // scroll content up; CONSUMED stops children from padding again.
            Insets safe = insets.getInsets(WindowInsetsCompat.Type.systemBars()
                    | WindowInsetsCompat.Type.displayCutout() | WindowInsetsCompat.Type.ime());
            view.setPadding(safe.left, safe.top, safe.right, safe.bottom);
            return WindowInsetsCompat.CONSUMED;
        });
    }

    // ---------------------------------------------------- Load / save de cada campo ↔ prefs

    private void load() {
        SharedPreferences p = settings.prefs();

        Environment environment = settings.environment();
        // Anything other than TEST or PRODUCTION checks the Mock button.
        groupEnvironment.check(environment == Environment.TEST ? R.id.envTest
                : environment == Environment.PRODUCTION ? R.id.envProduction : R.id.envMock);

        // Stored as the enum name; a missing or unknown value selects Surveys, matching the
        // SURVEYS fallback in DemoSettings.sdkConfig.
        switch (p.getString(DemoSettings.KEY_SCENARIO, MockScenario.SURVEYS.name())) {
            case "EMPTY": groupScenario.check(R.id.scenarioEmpty); break;
            case "ERROR": groupScenario.check(R.id.scenarioError); break;
            case "SLOW": groupScenario.check(R.id.scenarioSlow); break;
            case "OFFLINE": groupScenario.check(R.id.scenarioOffline); break;
            default: groupScenario.check(R.id.scenarioSurveys); break;
        }

        // Defaults to per-minute, the same default DemoSettings uses.
        groupReward.check(p.getBoolean(DemoSettings.KEY_REWARD_PER_MINUTE, true)
                ? R.id.rewardPerMinute : R.id.rewardSurveyValue);

        // Same keys sdkConfig switches on; "brand" keeps the SDK's default accent.
        switch (p.getString(DemoSettings.KEY_ACCENT, "brand")) {
            case "purple": groupAccent.check(R.id.accentPurple); break;
            case "green": groupAccent.check(R.id.accentGreen); break;
            case "amber": groupAccent.check(R.id.accentAmber); break;
            case "rose": groupAccent.check(R.id.accentRose); break;
            default: groupAccent.check(R.id.accentBrand); break;
        }

        // A missing or unknown value checks System, matching the FOLLOW_SYSTEM fallback.
        String mode = p.getString(DemoSettings.KEY_MODE, "");
        groupMode.check("LIGHT".equals(mode) ? R.id.modeLight
                : "DARK".equals(mode) ? R.id.modeDark : R.id.modeSystem);
        // A missing or unknown value checks Rounded, matching the ROUNDED fallback.
        String corners = p.getString(DemoSettings.KEY_CORNERS, "");
        groupCorners.check("SOFT".equals(corners) ? R.id.cornerSoft
                : "SQUARE".equals(corners) ? R.id.cornerSquare : R.id.cornerRounded);

        edPanelId.setText(p.getString(DemoSettings.KEY_PANEL_ID, DemoSettings.DEFAULT_PANEL_ID));
        edCurrency.setText(p.getString(DemoSettings.KEY_CURRENCY, ""));
        edTitle.setText(p.getString(DemoSettings.KEY_TITLE, ""));
        switchResult.setChecked(p.getBoolean(DemoSettings.KEY_SHOW_RESULT, true));
        switchClose.setChecked(p.getBoolean(DemoSettings.KEY_CLOSE_AFTER, true));
        switchLogging.setChecked(p.getBoolean(DemoSettings.KEY_LOGGING, false));
    }

    private void save() {
        // An unchecked group yields View.NO_ID, which falls through to the last choice in each
        // chain below: MOCK, SURVEYS, "brand", FOLLOW_SYSTEM, ROUNDED.
        int environmentId = groupEnvironment.getCheckedButtonId();
        int scenarioId = groupScenario.getCheckedChipId();
        int accentId = groupAccent.getCheckedChipId();
        int modeId = groupMode.getCheckedButtonId();
        int cornersId = groupCorners.getCheckedButtonId();

        // Enum names are stored so DemoSettings can read them back with valueOf. Reward is true
        // unless survey-value is checked, so an empty selection means per-minute. commit, not
        // apply, so the write has finished when save returns.
        settings.prefs().edit()
                .putString(DemoSettings.KEY_ENVIRONMENT, (environmentId == R.id.envTest ? Environment.TEST
                        : environmentId == R.id.envProduction ? Environment.PRODUCTION : Environment.MOCK).name())
                .putString(DemoSettings.KEY_SCENARIO, (scenarioId == R.id.scenarioEmpty ? MockScenario.EMPTY
                        : scenarioId == R.id.scenarioError ? MockScenario.ERROR
                        : scenarioId == R.id.scenarioOffline ? MockScenario.OFFLINE
                        : scenarioId == R.id.scenarioSlow ? MockScenario.SLOW : MockScenario.SURVEYS).name())
                .putBoolean(DemoSettings.KEY_REWARD_PER_MINUTE, groupReward.getCheckedButtonId() != R.id.rewardSurveyValue)
                .putString(DemoSettings.KEY_ACCENT, accentId == R.id.accentPurple ? "purple"
                        : accentId == R.id.accentGreen ? "green"
                        : accentId == R.id.accentAmber ? "amber"
                        : accentId == R.id.accentRose ? "rose" : "brand")
                .putString(DemoSettings.KEY_MODE, (modeId == R.id.modeLight ? DallemexTheme.ColorMode.LIGHT
                        : modeId == R.id.modeDark ? DallemexTheme.ColorMode.DARK : DallemexTheme.ColorMode.FOLLOW_SYSTEM).name())
                .putString(DemoSettings.KEY_CORNERS, (cornersId == R.id.cornerSoft ? DallemexTheme.CornerStyle.SOFT
                        : cornersId == R.id.cornerSquare ? DallemexTheme.CornerStyle.SQUARE
                        : DallemexTheme.CornerStyle.ROUNDED).name())
                .putString(DemoSettings.KEY_PANEL_ID, textOf(edPanelId))
                .putString(DemoSettings.KEY_CURRENCY, textOf(edCurrency))
                .putString(DemoSettings.KEY_TITLE, textOf(edTitle))
                .putBoolean(DemoSettings.KEY_SHOW_RESULT, switchResult.isChecked())
                .putBoolean(DemoSettings.KEY_CLOSE_AFTER, switchClose.isChecked())
                .putBoolean(DemoSettings.KEY_LOGGING, switchLogging.isChecked())
                .commit();
    }

    /**
     * Trimmed, null becomes "". A blank panel id is saved as "", and since the key then exists,
     * sdkParams gets "" rather than DEFAULT_PANEL_ID.
     */
    private static String textOf(TextInputEditText edit) {
        return edit.getText() == null ? "" : edit.getText().toString().trim();
    }

    // ------------------------------------------------------------------------- Observabilidad

    @Override
    public void onSurveyCompleted(int reward) {
        // La consola no maneja saldo; la bitácora ya registró el evento.
    }

    @Override
    public void onLogChanged() {
        // An empty log shows the placeholder string instead of a blank view.
        String text = callbacks.logText();
        tvLog.setText(TextUtils.isEmpty(text) ? getString(R.string.demo_log_empty) : text);
    }
}
