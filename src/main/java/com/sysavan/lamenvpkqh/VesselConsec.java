/*
 * Preference subclass that adds no behaviour of its own; it forwards the three standard
 * constructors so it can be inflated from preference XML with or without a style.
 */
package com.sysavan.lamenvpkqh;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class VesselConsec extends Preference {
	public VesselConsec(Context contex, AttributeSet atts, int defStyle) {
		super(contex, atts, defStyle);
	}

	public VesselConsec(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VesselConsec(Context context) {
		super(context);
	}
}
