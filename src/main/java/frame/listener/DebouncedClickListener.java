package frame.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes a click on only when the last one passed was at least the given time ago.
 */
public class DebouncedClickListener implements View.OnClickListener {
    private final View.OnClickListener listener;
    private final long interval;
    /**
     * -1 means no click has passed yet, so the first click always goes through, whatever the clock
     * reads.
     */
    private long lastClick = -1;

    public DebouncedClickListener(View.OnClickListener listener, long interval) {
        this.listener = listener;
        this.interval = interval;
    }

    @Override
    public void onClick(View v) {
        // Uptime does not jump when the wall clock is changed, so a clock change can neither block
        // nor release clicks.
        long now = SystemClock.uptimeMillis();
        if (lastClick < 0 || now - lastClick >= interval) {
            lastClick = now;
            listener.onClick(v);
        }
    }
}
