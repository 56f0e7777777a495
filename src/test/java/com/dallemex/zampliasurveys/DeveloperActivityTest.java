package com.dallemex.zampliasurveys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dallemex.zampliasdk.DallemexApp;
import com.dallemex.zampliasdk.MockScenario;
import com.dallemex.zampliasdk.activity.ZampActivity;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.chip.ChipGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeveloperActivityTest {

    private DemoSettings settings;

    @Before
    public void freshProcess() {
        // DemoCallbacks is one per process; each test is a new process here.
        ReflectionHelpers.setStaticField(DemoCallbacks.class, "instance", null);
        settings = new DemoSettings(RuntimeEnvironment.getApplication());
    }

    private static int checked(DeveloperActivity screen, int group) {
        View view = screen.findViewById(group);
        return view instanceof ChipGroup ? ((ChipGroup) view).getCheckedChipId()
                : ((MaterialButtonToggleGroup) view).getCheckedButtonId();
    }

    private static String text(DeveloperActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void everyControlLoadsFromAndSavesToTheStoredSettings() {
        settings.prefs().edit().putString(DemoSettings.KEY_ENVIRONMENT, "TEST").putString(DemoSettings.KEY_SCENARIO, "OFFLINE")
                .putBoolean(DemoSettings.KEY_REWARD_PER_MINUTE, false).putString(DemoSettings.KEY_ACCENT, "rose")
                .putString(DemoSettings.KEY_MODE, "DARK").putString(DemoSettings.KEY_CORNERS, "SOFT")
                .putString(DemoSettings.KEY_PANEL_ID, "p-1").putString(DemoSettings.KEY_CURRENCY, "Coins")
                .putString(DemoSettings.KEY_TITLE, "Rewards").putBoolean(DemoSettings.KEY_SHOW_RESULT, false)
                .putBoolean(DemoSettings.KEY_CLOSE_AFTER, false).putBoolean(DemoSettings.KEY_LOGGING, true).apply();
        ActivityController<DeveloperActivity> controller = Robolectric.buildActivity(DeveloperActivity.class).setup();
        DeveloperActivity screen = controller.get();

        int[][] loaded = {{R.id.groupEnvironment, R.id.envTest}, {R.id.groupScenario, R.id.scenarioOffline},
                {R.id.groupReward, R.id.rewardSurveyValue}, {R.id.groupAccent, R.id.accentRose},
                {R.id.groupMode, R.id.modeDark}, {R.id.groupCorners, R.id.cornerSoft}};
        for (int[] control : loaded) {
            assertEquals(control[1], checked(screen, control[0]));
        }
        assertEquals("p-1 Coins Rewards", text(screen, R.id.edPanelId) + " " + text(screen, R.id.edCurrency)
                + " " + text(screen, R.id.edTitle));
        assertFalse(((CompoundButton) screen.findViewById(R.id.switchResult)).isChecked());
        assertFalse(((CompoundButton) screen.findViewById(R.id.switchClose)).isChecked());
        assertTrue(((CompoundButton) screen.findViewById(R.id.switchLogging)).isChecked());

        for (int id : new int[] {R.id.envProduction, R.id.scenarioSlow, R.id.rewardPerMinute, R.id.accentAmber,
                R.id.modeLight, R.id.cornerSquare, R.id.switchResult, R.id.switchClose, R.id.switchLogging}) {
            screen.findViewById(id).performClick();
        }
        ((TextView) screen.findViewById(R.id.edPanelId)).setText(" p-2 ");
        ((TextView) screen.findViewById(R.id.edCurrency)).setText("");
        ((TextView) screen.findViewById(R.id.edTitle)).setText("Surveys");
        controller.pause();

        SharedPreferences saved = settings.prefs();
        assertEquals("PRODUCTION SLOW amber LIGHT SQUARE p-2  Surveys", String.join(" ",
                saved.getString(DemoSettings.KEY_ENVIRONMENT, null), saved.getString(DemoSettings.KEY_SCENARIO, null),
                saved.getString(DemoSettings.KEY_ACCENT, null), saved.getString(DemoSettings.KEY_MODE, null),
                saved.getString(DemoSettings.KEY_CORNERS, null), saved.getString(DemoSettings.KEY_PANEL_ID, null),
                saved.getString(DemoSettings.KEY_CURRENCY, null), saved.getString(DemoSettings.KEY_TITLE, null)));
        assertTrue(saved.getBoolean(DemoSettings.KEY_REWARD_PER_MINUTE, false));
        assertTrue(saved.getBoolean(DemoSettings.KEY_SHOW_RESULT, false));
        assertTrue(saved.getBoolean(DemoSettings.KEY_CLOSE_AFTER, false));
        assertFalse(saved.getBoolean(DemoSettings.KEY_LOGGING, true));
    }

    @Test
    public void theScenarioSectionShowsOnlyForMock() {
        DeveloperActivity screen = Robolectric.buildActivity(DeveloperActivity.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sectionScenario).getVisibility());

        screen.findViewById(R.id.envTest).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.sectionScenario).getVisibility());

        screen.findViewById(R.id.envMock).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sectionScenario).getVisibility());
    }

    @Test
    public void showSurveysSavesTheScreenAndUsesTheDefaultRespondentWhenNoneIsStored() {
        DeveloperActivity screen = Robolectric.buildActivity(DeveloperActivity.class).setup().get();
        screen.findViewById(R.id.scenarioError).performClick();

        screen.findViewById(R.id.btnShowSurveys).performClick();

        assertEquals("demo-member", settings.memberId());
        assertEquals(MockScenario.ERROR, DallemexApp.getInstance().getConfig().getMockScenario());
        assertEquals(ZampActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        settings.setMemberId("m-5");
        screen.findViewById(R.id.btnShowSurveys).performClick();
        assertEquals("m-5", settings.memberId());
    }

    @Test
    public void theLogShowsEachCallbackWithItsTimeAndClears() {
        DeveloperActivity screen = Robolectric.buildActivity(DeveloperActivity.class).setup().get();
        assertEquals("No callbacks yet.", text(screen, R.id.tvLog));

        screen.findViewById(R.id.btnShowSurveys).performClick();
        Intent list = shadowOf(screen).getNextStartedActivity();
        Robolectric.buildActivity(ZampActivity.class, list).setup().get().getOnBackPressedDispatcher().onBackPressed();

        String[] lines = text(screen, R.id.tvLog).split("\n");
        assertEquals(2, lines.length);
        assertTrue(lines[0], lines[0].matches("\\d\\d:\\d\\d:\\d\\d\\.\\d\\d\\d  showAvailableSurveys\\(MOCK\\)"));
        assertTrue(lines[1], lines[1].matches("\\d\\d:\\d\\d:\\d\\d\\.\\d\\d\\d  onZAMBackPress\\(\\)"));

        screen.findViewById(R.id.btnClearLog).performClick();
        assertEquals("No callbacks yet.", text(screen, R.id.tvLog));
    }
}
