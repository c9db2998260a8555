package com.brilevan.clockrecommendedappslib;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import android.widget.ViewAnimator;

/**
 * Lets ViewAnimator run its own code. Robolectric's default shadow keeps the displayed child
 * apart from the real one and does not wrap it, so the first child added to a ViewSwitcher
 * would leave the second one on screen.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
