// Stands in for Play Billing's product details; the stand-in client never returns any.
package com.android.billingclient.api;

public class SkuDetails {
}
