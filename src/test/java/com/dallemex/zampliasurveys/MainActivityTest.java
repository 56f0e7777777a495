package com.dallemex.zampliasurveys;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void homeOpensWithTheStoredMemberId() {
        new DemoSettings(RuntimeEnvironment.getApplication()).setMemberId("member-42");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("member-42", ((TextView) activity.findViewById(R.id.edMemberId)).getText().toString());
    }
}
