package app.event;

/**
 * The recorder's state: isRecording while a recording runs or is processed, isProcessing while it
 * is processed.
 */
public final class StateEvent {

    public final boolean isRecording;
    public final boolean isProcessing;


    public StateEvent(boolean isRecording, boolean isProcessing) {
        this.isRecording = isRecording;
        this.isProcessing = isProcessing;
    }
}
