/*
 * The contract RangeSeekBar calls from its inner SeekBar's events. Values arrive as floats even
 * though the bar moves in whole steps.
 */
package com.drateno.mas.ui.seekbar;

/**
 * Told when the value of a RangeSeekBar changes and when a drag starts or stops.
 */
public interface OnRangeChangedListener {

    /**
     * @param leftValue  the value of the left thumb
     * @param rightValue the value of the right thumb; the same as leftValue for a single thumb
     * @param isFromUser true when the user moved the thumb
     */
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    /**
     * isLeft tells which thumb is being dragged; RangeSeekBar always passes true.
     */
    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    /**
     * Pairs with onStartTrackingTouch once the finger lifts.
     */
    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
