package throttle;

/**
 * Simple throttle controller with logic to decide
 * when a pending task should be scheduled or cancelled
 *
 */
class ThrottleController {
    // requested delay, time of the last post, and initial delay
    private long eventTime = Long.MIN_VALUE;
    /**
     * Long.MIN_VALUE marks a time that is unset, both initially and after reset.
     */
    private long lastPostTime = Long.MIN_VALUE;
    private long initialTime = Long.MIN_VALUE;

    private boolean pending = false;

    private final ThrottleHandler handler;

    ThrottleController(ThrottleHandler handler) {
        this.handler = handler;
    }

    void reset() {
        eventTime = Long.MIN_VALUE;
        lastPostTime = Long.MIN_VALUE;
        initialTime = Long.MIN_VALUE;
        pending = false;
    }

    /**
     * Every call records the delay and current time, but schedulePending posts only when nothing
     * is pending, so a repeat call does not move an already queued run.
     */
    void start(long delay) {
        this.eventTime = delay;
        this.initialTime = delay;
        // last post time will be the current time
        this.lastPostTime = handler.currentTime();
        // schedule pending execution
        this.schedulePending(delay);
    }

    void stop() {
        cancelPending();
        reset();
    }

    /**
     * Clearing pending is what allows the next start to post again.
     */
    void cancelPending() {
        handler.unschedule();
        pending = false;
    }

    /**
     * The pending flag keeps at most one post queued at a time.
     */
    void schedulePending(long delay) {
        if (!pending) {
            handler.schedule(delay);
            pending = true;
        }
    }
}
