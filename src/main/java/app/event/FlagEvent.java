/*
 * Immutable holder of one boolean flag, set once by the constructor.
 */
package app.event;

public final class FlagEvent {

    public final boolean enabled;

    public FlagEvent(boolean enable) {
        this.enabled = enable;
    }
}
