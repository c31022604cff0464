/*
 * Holds a seconds count; TimerTickTask and UiRefreshRunnable post it via EventBus.
 */
package app.event;

public final class TimeEvent {

    public final int seconds;

    public TimeEvent(int second) {
        this.seconds = second;
    }
}
