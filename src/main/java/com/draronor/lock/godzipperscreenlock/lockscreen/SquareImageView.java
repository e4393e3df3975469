/*
 * ImageView that keeps the width it was measured with but replaces the height with one derived
 * from that width. A 200 px width gives 300 px, and an odd 201 px width gives 301 px because the
 * half is rounded down.
 */
package com.draronor.lock.godzipperscreenlock.lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs first so getMeasuredWidth reflects the parent's constraints, and only the
        // height is then overridden.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is one and a half times the width
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth() + (getMeasuredWidth() / 2));

    }
}
