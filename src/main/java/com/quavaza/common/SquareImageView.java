/*
 * An ImageView kept square: its height always matches its measured width.
 */
package com.quavaza.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView
{
    public SquareImageView (Context context)
    {
        super (context);
    }

    public SquareImageView (Context context, AttributeSet attrs)
    {
        super (context, attrs);
    }

    public SquareImageView (Context context, AttributeSet attrs, int defStyleAttr)
    {
        super (context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
    {
        // The parent measure runs first so that getMeasuredWidth holds the width the layout
        // allows; the height it chose is then replaced.
        super.onMeasure (widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension (getMeasuredWidth(), getMeasuredWidth());
    }
}
