package app.ads.util;

/** Event posted when a banner ad load attempt ends. */
public final class EmptyHolder {}
