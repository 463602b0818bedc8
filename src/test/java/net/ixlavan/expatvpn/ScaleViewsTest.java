/*
 * ScaleImageView and ScaleButtonView are measured with one side an exact size and the other an
 * exact zero, and must derive the missing side from their drawable's aspect ratio.
 */
package net.ixlavan.expatvpn;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScaleViewsTest {

    /**
     * An EXACTLY spec with size 0 is how these tests mark the side that the view must work out.
     */
    private static int exactly(int size) {
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }

    @Test
    public void theMissingSideFollowsTheDrawablesAspectRatio() {
        Context app = RuntimeEnvironment.getApplication();

        // the map is 120 x 60
        ScaleImageView map = new ScaleImageView(app, Robolectric.buildAttributeSet().build());
        map.setImageResource(R.drawable.map);
        // A width of 240 at a 120:60 ratio gives 240 × 60 / 120 = 120 high.
        map.measure(exactly(240), exactly(0));
        assertEquals(120, map.getMeasuredHeight());

        // a flag is 60 x 40
        ScaleButtonView flag = new ScaleButtonView(app, Robolectric.buildAttributeSet().build());
        flag.setImageResource(R.drawable.france);
        // A height of 120 at a 60:40 ratio gives 120 × 60 / 40 = 180 wide.
        flag.measure(exactly(0), exactly(120));
        assertEquals(180, flag.getMeasuredWidth());
    }
}
