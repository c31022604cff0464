// Stands in for the ads SDK's error report; the app reads nothing from it.
package com.google.android.gms.ads;

public class AdError {
}
