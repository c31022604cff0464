/*
 * Empty class that StopRecordingAction posts once recording teardown completes.
 */
package app.event;

public final class StopEvent {

    public StopEvent() {
    }
}
