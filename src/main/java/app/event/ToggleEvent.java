package app.event;

/**
 * Whether the recording is paused.
 */
public final class ToggleEvent {

    public final boolean paused;

    public ToggleEvent(boolean paused) {
        this.paused = paused;
    }

}
