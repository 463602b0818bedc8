package net.ixlavan.expatvpn;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Sizes itself from its drawable's aspect ratio when one spec dimension is zero.
 */
public class ScaleButtonView extends ImageButton {
    public ScaleButtonView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            Drawable d = getDrawable();

            // Without a drawable the button measures to nothing.
            if (d == null) {
                setMeasuredDimension(0, 0);
            } else {
                int mw = MeasureSpec.getSize(widthMeasureSpec);
                int mh = MeasureSpec.getSize(heightMeasureSpec);

                if (mh == 0 && mw == 0) {
                    // no size yet, just adopt the given spec sizes
                } else if (mh == 0) {
                    // adopt the width spec and determine the height
                    // by preserving the aspect ratio
                    mh = (mw * d.getIntrinsicHeight()) / d.getIntrinsicWidth();
                } else if (mw == 0) {
                    // adopt the height spec and determine the width
                    mw = (mh * d.getIntrinsicWidth()) / d.getIntrinsicHeight();
                }

                setMeasuredDimension(mw, mh);
            }
        } catch (Exception e) {
            // Any failure, such as division by zero, falls back to standard ImageButton measuring.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
