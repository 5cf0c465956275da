/*
 * Follows a cold start from the launcher intent. The splash prepares the database, starts
 * HomeActivity with Ref set to Splash and finishes. The home grid then fills with 66 books, with
 * Genesis first.
 */
package com.sysavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;


import com.sysavan.jvsnasking.TreasurTsuck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void splashPreparesTheDatabaseAndHandsOffToHomeWithTheBooks() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        TreasurTsuck splash = Robolectric.buildActivity(TreasurTsuck.class, launch).setup().get();
        // setupCompleted is the same flag TestSupport.database waits on after initDatabase. Idling
        // 3000 ms of main-looper time afterwards lets the work the splash posted run before the
        // started intent is read.
        TestSupport.waitFor(() -> AppState.setupCompleted);
        TestSupport.idleFor(3000);
        Intent home = TestSupport.next(splash);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Splash", home.getStringExtra("Ref"));

        HomeActivity activity = TestSupport.start(home);
        GridView grid = activity.findViewById(R.id.kierfjGilead);
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 66);
        grid.measure(0, 0);
        TextView first = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.jtrimmTake);
        assertEquals("Genesis", first.getText().toString());
        // The splash finishes itself once it has handed off to home.
        assertTrue(splash.isFinishing());
    }
}
