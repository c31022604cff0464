package app.event;

/**
 * Immutable pair of booleans, stored in constructor argument order.
 */
public final class StateEvent {

    public final boolean firstFlag;
    public final boolean secondFlag;


    public StateEvent(boolean firstFlag, boolean secondFlag) {
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
    }
}
