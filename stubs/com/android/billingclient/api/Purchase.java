// Stands in for Play Billing's purchase: c is its parsed JSON and Purchase.a the result of a
// purchases query (a the purchases, b the billing result), by their R8-renamed names.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
  public final JSONObject c;

  public Purchase(String json) throws JSONException {
    c = new JSONObject(json);
  }

  public static class a {
    public final List<Purchase> a;
    public final f.b.a.a.g b;

    public a(f.b.a.a.g result, List<Purchase> purchases) {
      a = purchases;
      b = result;
    }
  }
}
