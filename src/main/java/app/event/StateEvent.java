package app.event;

/**
 * The recorder's state: a recording runs or is being processed, and it is being processed.
 */
public final class StateEvent {

    public final boolean isRecording;
    public final boolean isProcessing;


    public StateEvent(boolean isRecording, boolean isProcessing) {
        this.isRecording = isRecording;
        this.isProcessing = isProcessing;
    }
}
