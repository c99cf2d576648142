package com.prinonia.mintbike.utils.basics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The stack that JsonCallback/MyJPushReceiver query and RidingInActivity/MainActivity close. */
@RunWith(RobolectricTestRunner.class)
public class ActivityStackManagerTest {

    public static class Riding extends Activity {
    }

    public static class Manual extends Activity {
    }

    @Test
    public void finishedOrDestroyedScreensLeaveTheStackAndExitFinishesAll() {
        ActivityStackManager stack = ActivityStackManager.getInstance();
        stack.exit();
        Activity riding = Robolectric.buildActivity(Riding.class).create().get();
        ActivityController<Manual> manualController = Robolectric.buildActivity(Manual.class).create();
        Activity manual = manualController.get();
        stack.addActivity(riding);
        stack.addActivity(manual);

        stack.finishActivity(Manual.class);
        assertTrue(manual.isFinishing());
        assertFalse(riding.isFinishing());
        assertFalse(stack.checkActivity(Manual.class));
        assertTrue(stack.checkActivity(Riding.class));

        Activity again = Robolectric.buildActivity(Manual.class).create().destroy().get();
        stack.addActivity(again);
        assertFalse(stack.checkActivity(Manual.class));

        stack.exit();
        assertTrue(riding.isFinishing());
        assertFalse(stack.checkActivity(Riding.class));
    }
}
