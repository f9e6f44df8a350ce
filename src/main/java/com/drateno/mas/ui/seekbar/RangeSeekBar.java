/*
 * Builds a vertical LinearLayout holding a SeekBar capped at MAX_VALUE, with a row of two
 * equal-width labels under it showing 0 and MAX_VALUE. The inner SeekBar's change, start and stop
 * events go to the single OnRangeChangedListener set on the view; with none set, they are dropped.
 * setProgress moves the thumb from code through the same listener path a drag takes.
 */
package com.drateno.mas.ui.seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A single-thumb bar from 0 to 100 over the platform SeekBar, with the two end values written
 * under it as tick mark text. The thumb counts as the left one, so listeners get its value as both
 * left and right.
 */
public class RangeSeekBar extends LinearLayout {
    /**
     * The top of the range; the bar's minimum stays at SeekBar's default of 0, which the left
     * label shows.
     */
    private static final int MAX_VALUE = 100;
    private final SeekBar seekBar;
    private final TextView minText;
    private final TextView maxText;
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        seekBar = new SeekBar(context);
        seekBar.setMax(MAX_VALUE);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout ticks = new LinearLayout(context);
        // The label row copies the SeekBar's side padding, so the end texts line up with the track
        // ends rather than the view edges.
        ticks.setPadding(seekBar.getPaddingLeft(), 0, seekBar.getPaddingRight(), 0);
        minText = new TextView(context);
        minText.setText("0");
        // Width 0 with weight 1 on both labels splits the row in half; the right label uses
        // gravity END so its text sits at the far edge.
        ticks.addView(minText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        maxText = new TextView(context);
        maxText.setText(String.valueOf(MAX_VALUE));
        maxText.setGravity(Gravity.END);
        ticks.addView(maxText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(ticks, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (listener != null) {
                    // The int progress is passed as both left and right, e.g. a drag to 42 reports
                    // 42f, 42f, true.
                    listener.onRangeChanged(RangeSeekBar.this, progress, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(RangeSeekBar.this, true);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(RangeSeekBar.this, true);
                }
            }
        });
    }

    /**
     * Moves the thumb to the value, rounded to a whole step. Listeners hear of it only when the
     * value changes.
     */
    public void setProgress(float value) {
        // Math.round rounds half up, e.g. 41.5 becomes 42. SeekBar clamps values outside 0..100,
        // and the listener sees isFromUser false.
        seekBar.setProgress(Math.round(value));
    }

    /**
     * Colours only the two end labels, not the bar itself.
     */
    public void setTickMarkTextColor(int color) {
        minText.setTextColor(color);
        maxText.setTextColor(color);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        // Replaces any earlier listener; passing null stops all events.
        this.listener = listener;
    }
}
