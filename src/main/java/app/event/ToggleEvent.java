package app.event;

/**
 * Immutable event; the constructor's show argument becomes the enabled field.
 */
public final class ToggleEvent {

    public final boolean enabled;

    public ToggleEvent(boolean show) {
        this.enabled = show;
    }

}
