/*
 * Constants shared by the stack's layout manager and its touch callback; the class only holds
 * constants and cannot be instantiated.
 */
package com.melmemex.beautycontest.ui.widget.cardswipelayout;

/**
 * Layout and direction values of the card stack.
 */
public final class CardConfig {
    /** Cards laid out at once. */
    public static final int DEFAULT_SHOW_ITEM = 3;
    /** Each lower card is this much smaller. */
    public static final float DEFAULT_SCALE = 0.1f;
    /** Each lower card is this many pixels further down. */
    public static final int DEFAULT_TRANSLATE_Y = 14;
    /** A card dragged left or right by more than this tilts by at most this many degrees. */
    public static final float DEFAULT_ROTATE_DEGREE = 15f;

    /**
     * SWIPING_NONE is passed to onSwiping for a centred drag; the SWIPED values are passed to
     * onSwiped after a card has left.
     */
    public static final int SWIPING_NONE = 1;
    public static final int SWIPED_LEFT = 1;
    public static final int SWIPED_RIGHT = 4;

    private CardConfig() {
    }
}
