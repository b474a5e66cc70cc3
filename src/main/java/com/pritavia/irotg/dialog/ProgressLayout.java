/*
 * FrameLayout that reads one integer, the spot count, from the Dialog styleable when it is
 * constructed, defaulting to 5 when the attribute is unset. Every constructor ends in
 * readAttributes, through chaining or directly, so getSpotsCount has a value before any caller can
 * ask.
 */
package com.pritavia.irotg.dialog;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pritavia.irotg.R;

/**
 * 进度条
 */
public class ProgressLayout extends FrameLayout {
    public int spotCount;

    public ProgressLayout(Context context) {
        this(context, null);
    }

    public ProgressLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs, defStyleAttr, 0);
    }

    /**
     * Uses the four-argument FrameLayout constructor that exists from API 21; the annotation only
     * tells lint about that requirement.
     */
    @TargetApi(21)
    public ProgressLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(attrs, defStyleAttr, defStyleRes);
    }

    /**
     * attrs is null when the one-argument constructor was used, and then only the theme, the
     * default style or the fallback 5 supply the value; recycle returns the TypedArray once it has
     * been read.
     */
    public final void readAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(
                attrs, R.styleable.Dialog,
                defStyleAttr, defStyleRes
        );
        spotCount = typedArray.getInt(R.styleable.Dialog_DialogSpotCount, 5);
        typedArray.recycle();
    }

    public int getSpotsCount() {
        return spotCount;
    }
}
