// Stands in for the ads SDK's initialisation status; nothing reads it.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
