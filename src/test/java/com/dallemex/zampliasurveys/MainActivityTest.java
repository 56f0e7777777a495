package com.dallemex.zampliasurveys;

import static com.dallemex.zampliasdk.SdkScreens.followLink;
import static com.dallemex.zampliasdk.SdkScreens.idle;
import static com.dallemex.zampliasdk.SdkScreens.returnResult;
import static com.dallemex.zampliasdk.SdkScreens.tapSurvey;
import static com.dallemex.zampliasdk.SdkScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dallemex.zampliasdk.DallemexApp;
import com.dallemex.zampliasdk.MockScenario;
import com.dallemex.zampliasdk.activity.SurveyActivity;
import com.dallemex.zampliasdk.activity.ZampActivity;
import com.dallemex.zampliasdk.callback.SurveyData;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private DemoSettings settings;

    @Before
    public void freshProcess() {
        // DemoCallbacks is one per process; each test is a new process here.
        ReflectionHelpers.setStaticField(DemoCallbacks.class, "instance", null);
        settings = new DemoSettings(RuntimeEnvironment.getApplication());
    }

    private static List<String> screen(MainActivity home) {
        return texts(home.getWindow().getDecorView());
    }

    @Test
    public void homeOpensWithTheStoredIdTheModeChipAndTheFooter() {
        settings.setMemberId("member-42");

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("member-42", ((TextView) home.findViewById(R.id.edMemberId)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.balanceCard).getVisibility());
        assertEquals("Mock mode", ((TextView) home.findViewById(R.id.tvMode)).getText().toString());
        assertEquals("Version 1.1.1", ((TextView) home.findViewById(R.id.tvFooter)).getText().toString());
    }

    @Test
    public void productionShowsNoChipAndABalanceShowsItsCard() {
        settings.prefs().edit().putString(DemoSettings.KEY_ENVIRONMENT, "PRODUCTION").apply();
        settings.addToBalance(1500);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(View.GONE, home.findViewById(R.id.tvMode).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.balanceCard).getVisibility());
        assertEquals("1,500 points", ((TextView) home.findViewById(R.id.tvBalance)).getText().toString());
    }

    @Test
    public void aBlankMemberIdShowsTheErrorAndOpensNothing() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView memberId = home.findViewById(R.id.edMemberId);

        memberId.setText("   ");
        home.findViewById(R.id.btnShowSurveys).performClick();
        memberId.onEditorAction(EditorInfo.IME_ACTION_GO);

        assertEquals("Enter your member ID", ((TextInputLayout) home.findViewById(R.id.layoutMemberId)).getError());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("", settings.memberId());
    }

    @Test
    public void goSavesTheIdAndOpensTheListWithTheStoredSettings() {
        settings.prefs().edit().putString(DemoSettings.KEY_SCENARIO, "EMPTY").apply();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView memberId = home.findViewById(R.id.edMemberId);

        memberId.setText(" m-9 ");
        memberId.onEditorAction(EditorInfo.IME_ACTION_GO);

        assertEquals("m-9", settings.memberId());
        assertEquals(ZampActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MockScenario.EMPTY, DallemexApp.getInstance().getConfig().getMockScenario());
    }

    @Test
    public void afterACompletedSurveyHomeShowsTheNewBalanceAndTheAmountEarned() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        ((TextView) home.get().findViewById(R.id.edMemberId)).setText("m-1");
        home.get().findViewById(R.id.btnShowSurveys).performClick();
        Intent list = shadowOf(home.get()).getNextStartedActivity();
        home.pause().stop();
        ZampActivity surveys = Robolectric.buildActivity(ZampActivity.class, list).setup().get();
        idle(700);
        SurveyActivity survey = tapSurvey(surveys, 1).get();
        followLink(survey, "https://result.example/?status=complete");
        returnResult(surveys, survey);

        home.restart().start().resume();
        idle(0);

        assertTrue(screen(home.get()).contains("180 points"));
        assertTrue(screen(home.get()).contains("You earned 180 points"));
    }

    @Test
    public void aZeroRewardShowsThePlainCompletedMessage() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.pause();

        DemoCallbacks.get(home.get()).onZAMSurveyCompleted(new SurveyData("1", "0"));
        home.resume();
        idle(0);

        assertTrue(screen(home.get()).contains("Survey completed"));
        assertEquals(View.GONE, home.get().findViewById(R.id.balanceCard).getVisibility());
    }
}
