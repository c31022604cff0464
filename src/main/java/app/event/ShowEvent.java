/*
 * Empty final class with no fields; only its type tells instances apart.
 */
package app.event;

public final class ShowEvent {
}
