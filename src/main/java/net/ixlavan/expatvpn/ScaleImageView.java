package net.ixlavan.expatvpn;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * This view is used to ensure that Height of ImageView
 * scales according to the proportion of image.
 */
public class ScaleImageView extends ImageView {
    /**
     * Constructor used when inflating from XML.
     */
    public ScaleImageView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    /**
     * Measures this view so that a missing dimension follows
     * the aspect ratio of the drawable.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            Drawable d = getDrawable();

            // With no image the view collapses to zero size rather than using the specs.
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
            // A drawable with zero or unknown intrinsic size throws on division, so normal
            // ImageView measuring is used instead.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
