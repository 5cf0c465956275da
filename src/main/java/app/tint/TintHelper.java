package app.tint;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

/**
 * Helper to build color filters for tinting Drawables.
 */
public final class TintHelper {

    /**
     * Creates tint filter for specific tintList and tintMode
     *
     * @param tintList drawable's tint color list
     * @param tintMode drawable's blending mode
     * @return tint filter to be set as colorFilter
     */
    public static PorterDuffColorFilter createTintFilter(Drawable drawable, ColorStateList tintList,
                                                         PorterDuff.Mode tintMode) {
        // Returns null when either argument is missing, meaning no tint filter.
        if (tintList == null || tintMode == null) {
            return null;
        }
        // Uses the colour for the drawable's current state, or transparent when the list has none
        // for it. drawable must be non-null.
        final int color = tintList.getColorForState(drawable.getState(), Color.TRANSPARENT);
        return new PorterDuffColorFilter(color, tintMode);
    }
}
