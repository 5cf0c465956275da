/*
 * Checks TintHelper.createTintFilter. It turns the tint list's colour for the drawable's current
 * state into a PorterDuff filter with the given mode, and it gives null when the list or the mode
 * is missing.
 */
package app.tint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TintHelperTest {
    /**
     * State sets are matched in order. A pressed drawable takes RED, and the empty set, which
     * matches any state, gives BLUE to every other drawable.
     */
    private final ColorStateList tints = new ColorStateList(
            new int[][]{{android.R.attr.state_pressed}, {}}, new int[]{Color.RED, Color.BLUE});

    @Test
    public void givesTheColourForTheDrawableState() {
        Drawable drawable = new ColorDrawable(Color.WHITE);
        drawable.setState(new int[]{android.R.attr.state_pressed});
        PorterDuffColorFilter pressed = TintHelper.createTintFilter(drawable, tints, PorterDuff.Mode.SRC_IN);
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN), pressed);
        // Clearing the state must change the result, so the filter has to be built from the state
        // at call time.
        drawable.setState(new int[0]);
        assertEquals(new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN),
                TintHelper.createTintFilter(drawable, tints, PorterDuff.Mode.SRC_IN));
    }

    @Test
    public void nullWithoutTintListOrMode() {
        Drawable drawable = new ColorDrawable(Color.WHITE);
        assertNull(TintHelper.createTintFilter(drawable, null, PorterDuff.Mode.SRC_IN));
        assertNull(TintHelper.createTintFilter(drawable, tints, null));
    }
}
