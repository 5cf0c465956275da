/*
 * The stub server lives only for this test and is stopped in finally, even when a screen fails to
 * start. Each started screen is followed until one starts nothing further, and then the visible
 * texts of the last screen are gathered depth first and printed.
 */
package com.sysavan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.sysavan.jvsnasking.TreasurTsuck;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/**
 * The README's start command: starts the stub server, launches the splash from the launcher intent,
 * lets its hand-off run and prints the screen reached with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        HttpServer server = StubServer.start(8377, new File("stubs/server/data"));
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity screen = Robolectric.buildActivity(TreasurTsuck.class, launch).setup().get();
            for (Intent next; (next = waitForNext(screen)) != null; ) {
                screen = TestSupport.start(next);
            }
            TestSupport.idleFor(1000);
            StringBuilder texts = new StringBuilder();
            collect(screen.getWindow().getDecorView(), texts);
            System.out.println("Screen reached: " + screen.getClass().getName() + "\n" + texts);
        } finally {
            server.stop(0);
        }
    }

    private static Intent waitForNext(Activity screen) throws InterruptedException {
        // Runs up to 100 rounds of 20 ms real sleep and 100 ms of looper time, ending early once
        // the screen finishes, so background work has time to start the next screen.
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            Thread.sleep(20);
            TestSupport.idleFor(100);
        }
        // A null here ends the loop in start. A screen that starts another without finishing still
        // hands that intent on.
        return TestSupport.next(screen);
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden or gone view is skipped along with all its children. Buttons are TextViews, so
        // their labels are gathered too.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
