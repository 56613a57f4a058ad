package com.lormeren.mobile.revmob.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.adobe.fre.FREObject;
import com.lormeren.mobile.revmob.activity.AppOfDay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtensionTest {

    @Test
    public void startsRevmobAndOpensAppOfDay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExtensionContext context = (ExtensionContext) new Extension().createContext("");
        context.setActivity(activity);

        context.getFunctions().get("startRevmob").call(context, new FREObject[0]);
        assertNotNull(context.revmob);

        FREObject declared = context.getFunctions().get("openLink").call(context, new FREObject[0]);
        assertEquals(true, declared.getAsBool());
        assertEquals(AppOfDay.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
