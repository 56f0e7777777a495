/*
 * Checks under Robolectric, in the mock environment, that a reward calculator and the theme
 * builder's settings reach the screens. It covers header and card texts, the toolbar title,
 * background, button and progress colours, and the skeleton's corner radius. Each test builds its
 * config with mock and opens the list through open, which lets 700 ms of the mock load pass. It
 * then reads views by id or through the SdkScreens helpers.
 */
package com.dallemex.zampliasdk;

import static com.dallemex.zampliasdk.SdkScreens.idle;
import static com.dallemex.zampliasdk.SdkScreens.list;
import static com.dallemex.zampliasdk.SdkScreens.showSurveys;
import static com.dallemex.zampliasdk.SdkScreens.tapSurvey;
import static com.dallemex.zampliasdk.SdkScreens.texts;
import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dallemex.zampliasdk.activity.SurveyActivity;
import com.dallemex.zampliasdk.activity.ZampActivity;
import com.dallemex.zampliasdk.builder.Params;
import com.dallemex.zampliasdk.callback.Environment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Reward rules and the integrator's theme, as the survey list and the survey screen show them. */
@RunWith(RobolectricTestRunner.class)
public class BrandingTest {

    /**
     * Plain RGB without alpha. The views report opaque colours, so the checks compare against
     * 0xFF000000 | GREEN, which is 0xFF1E8E4E.
     */
    private static final int GREEN = 0x1E8E4E;

    /**
     * Passes an empty key, which the mock environment accepts, then waits 700 ms so the mock list
     * has loaded.
     */
    private ZampActivity open(DallemexConfig.Builder config, MockScenario scenario) {
        ZampActivity screen = showSurveys(config.setMockScenario(scenario).build(), new Params.Builder("").build(),
                new RecordingCallbacks()).get();
        idle(700);
        return screen;
    }

    private static DallemexConfig.Builder mock(DallemexTheme.Builder theme) {
        return new DallemexConfig.Builder(Environment.MOCK).setTheme(theme.build());
    }

    @Test
    public void rewardRulesAndTheCurrencyNameShowOnTheCards() {
        // The padded name appears trimmed, as "Coins", in every expected text.
        DallemexTheme.Builder coins = new DallemexTheme.Builder().setRewardCurrencyName(" Coins ");
        RecyclerView perMinute = list(open(mock(coins).setRewardCalculator(RewardCalculators.perMinute(10)),
                MockScenario.SURVEYS));
        // Child 0 is the header and child 1 the first survey card; with perMinute(10), the highest
        // reward here is 180.
        assertEquals("Earn up to 180 Coins", texts(perMinute.getChildAt(0)).get(1));
        assertEquals(Arrays.asList("Top reward", "180", "Coins"), texts(perMinute.getChildAt(1)).subList(0, 3));

        // A calculator that gives every survey 7 switches the header to a per-survey wording, and
        // the card then has no "Top reward" badge before its number.
        RecyclerView own = list(open(mock(coins).setRewardCalculator(survey -> 7), MockScenario.SURVEYS));
        assertEquals("Earn 7 Coins per survey", texts(own.getChildAt(0)).get(1));
        assertEquals(Arrays.asList("7", "Coins"), texts(own.getChildAt(1)).subList(0, 2));
    }

    @Test
    public void accentTitleAndLightColoursReachTheListAndTheSurvey() {
        ZampActivity screen = open(mock(new DallemexTheme.Builder().setAccentColor(GREEN).setScreenTitle("Rewards")
                .setColorMode(DallemexTheme.ColorMode.LIGHT)), MockScenario.SURVEYS);

        assertEquals("Rewards", ((Toolbar) screen.findViewById(R.id.dallemex_toolbar)).getTitle().toString());
        assertEquals(0xFFF6F7FB, ((ColorDrawable) screen.findViewById(R.id.dallemex_root).getBackground()).getColor());
        assertEquals(0xFF000000 | GREEN,
                ((MaterialButton) screen.findViewById(R.id.dallemex_state_primary)).getBackgroundTintList().getDefaultColor());
        // Tapping the card at child 1 opens the survey screen, whose progress bar also takes the
        // accent colour.
        SurveyActivity survey = tapSurvey(screen, 1).get();
        assertEquals(0xFF000000 | GREEN,
                ((LinearProgressIndicator) survey.findViewById(R.id.dallemex_progress)).getIndicatorColor()[0]);
    }

    @Test
    public void darkModeAndSquareCornersReachTheList() {
        // The SLOW scenario keeps the skeleton on screen after the 700 ms wait, so its tiles can
        // be read.
        ZampActivity screen = open(mock(new DallemexTheme.Builder().setColorMode(DallemexTheme.ColorMode.DARK)
                .setCornerStyle(DallemexTheme.CornerStyle.SQUARE)), MockScenario.SLOW);

        assertEquals(0xFF0E1320, ((ColorDrawable) screen.findViewById(R.id.dallemex_root).getBackground()).getColor());
        ViewGroup skeleton = screen.findViewById(R.id.dallemex_skeleton);
        // The skeleton's last child holds the tiles; the SQUARE style gives them a corner radius
        // of exactly 0.
        ViewGroup tiles = (ViewGroup) skeleton.getChildAt(skeleton.getChildCount() - 1);
        assertEquals(0f, ((GradientDrawable) tiles.getChildAt(0).getBackground()).getCornerRadius(), 0f);
    }
}
