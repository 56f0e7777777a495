package com.dallemex.zampliasurveys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dallemex.zampliasdk.DallemexConfig;
import com.dallemex.zampliasdk.DallemexTheme;
import com.dallemex.zampliasdk.MockScenario;
import com.dallemex.zampliasdk.callback.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DemoSettingsTest {

    private final DemoSettings settings = new DemoSettings(RuntimeEnvironment.getApplication());

    @Test
    public void withoutApiKeysTheBuildDefaultsToMock() {
        assertEquals(Environment.MOCK, DemoSettings.defaultEnvironment());
        assertEquals(Environment.MOCK, settings.environment());
    }

    @Test
    public void unknownOrObsoleteStoredValuesFallBackToTheDefaults() {
        settings.prefs().edit().putString(DemoSettings.KEY_ENVIRONMENT, "STAGING")
                .putString(DemoSettings.KEY_SCENARIO, "BROKEN").putString(DemoSettings.KEY_MODE, "")
                .putString(DemoSettings.KEY_CORNERS, "ROUND").putString(DemoSettings.KEY_ACCENT, "teal").apply();

        DallemexConfig config = settings.sdkConfig();

        assertEquals(Environment.MOCK, config.getEnvironment());
        assertEquals(MockScenario.SURVEYS, config.getMockScenario());
        assertEquals(DallemexTheme.ColorMode.FOLLOW_SYSTEM, config.getTheme().getColorMode());
        assertEquals(DallemexTheme.CornerStyle.ROUNDED, config.getTheme().getCornerStyle());
        assertNull(config.getTheme().getAccentColor());
        assertEquals("points", settings.currencyName());
        assertNull(config.getTheme().getRewardCurrencyName());
    }

    @Test
    public void theBalanceGrowsOnlyOnAPositiveReward() {
        settings.addToBalance(120);
        settings.addToBalance(30);
        settings.addToBalance(0);
        settings.addToBalance(-1);

        assertEquals(150L, settings.balance());
    }
}
