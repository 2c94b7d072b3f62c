package co.calvirio.drivesafe.utils;

import android.content.Context;
import android.widget.Scroller;

/**
 * A scroller whose every scroll takes the same time, whatever duration the view asks for.
 */
public class FixedDurationScroller extends Scroller {

    private static final int DURATION = 1000;

    public FixedDurationScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
