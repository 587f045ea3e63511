package com.zentenia.ui;

/**
 * The shutter animation of a camera preview; the screens here have none.
 */
public interface GatesAnimator {
}
