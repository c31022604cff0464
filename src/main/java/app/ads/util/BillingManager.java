/*
 * Keeps the app-wide billing state in static fields and routes billing work through
 * runWhenBillingReady. That method runs a task at once when the client reports ready. Otherwise it
 * starts a connection and leaves the task to a BillingSetupListener, which runs it only on a setup
 * result code of 0. initBillingClient must be called first, because each client accessor throws an
 * uninitialized-property exception while billingClient is null. SKU details are queried only while
 * skuDetailsCache is empty and are served from the cache afterwards.
 */
package app.ads.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class BillingManager {
  public static final BillingManager INSTANCE = new BillingManager();
  /**
   * PurchasesLambda treats a purchase of any id in this list as pro. The static block fills it.
   */
  public static final List<String> proSkus;
  public static f.b.a.a.c billingClient;
  public static f.b.a.a.b purchaseAckListener;
  /**
   * Starts empty and is replaced as a whole by each successful SKU details query.
   */
  public static final List<SkuDetails> skuDetailsCache;
  /**
   * Optional. When set, PurchasesLambda calls it with the pro result on every purchase update, and
   * unlike purchaseCallback it is never cleared there.
   */
  public static Function1<? super Boolean, Unit> adFreeListener;
  /**
   * The same object as INSTANCE, so either name reaches the single shared manager.
   */
  public static final BillingManager instance = INSTANCE;
  // Set by the rewarded dialog's purchase; PurchasesLambda hands it the next purchase state once.
  public static Function1<? super Boolean, Unit> purchaseCallback;

  /**
   * Replaces any earlier client without ending it. Purchase updates for the new client go to a
   * PurchaseUpdateListener bound to this activity.
   */
  public static final void initBillingClient(final Activity activity) {
    billingClient = new f.b.a.a.d(activity, new PurchaseUpdateListener(activity));
  }

  // Ends the connection: the purchases receiver is unregistered and the client counts as closed.
  public static final void destroy() {
    f.b.a.a.d client = (f.b.a.a.d) getBillingClient(INSTANCE);
    f.b.a.a.u receiver = client.d.b;
    // The receiver is unregistered only while its flag marks it registered, so a second destroy
    // call does not unregister it twice.
    if (receiver.b) {
      client.d.a_4.unregisterReceiver(receiver);
      receiver.b = false;
    }
    client.a_4 = 3;
  }

  // The form in which MainActivity queues its start-up query.
  public static final void runWhenBillingReady(final BillingQueryTask task) {
    // The cast selects the instance overload that takes a Runnable. Without it, overload
    // resolution would pick this static method again and recurse.
    INSTANCE.runWhenBillingReady((Runnable) task);
  }

  public final void querySkuDetails(final Activity activity, final Function1<? super List<SkuDetails>, Unit> skuDetailsListsListener) {
    loadSkuDetails(activity, skuDetailsListsListener);
  }

  public final void execute(final Runnable runnable) {
    runWhenBillingReady(runnable);
  }

  /**
   * The argument is not used; the static field is returned. A null field makes the Kotlin
   * intrinsic throw, so callers never receive null.
   */
  public static final f.b.a.a.c getBillingClient(final BillingManager billingClient) {
    f.b.a.a.c billClient = BillingManager.billingClient;
    if (billClient == null) {
      Intrinsics.throwUninitializedPropertyAccessException("billClient");
    }
    return billClient;
  }

  public final void loadSkuDetails(final Activity activity, final Function1<? super List<SkuDetails>, Unit> skuDetailsListsListener) {
    Intrinsics.checkNotNullParameter(activity, "activity");
    Intrinsics.checkNotNullParameter(skuDetailsListsListener, "skuDetailsListsListener");
    // An empty cache starts a query with error toasts enabled. In both branches the listener gets
    // skuDetailsCache itself, not a copy.
    if (skuDetailsCache.isEmpty()) {
      runWhenBillingReady((Runnable) (new SkuDetailsQueryRunnable(skuDetailsListsListener, true, activity)));
    } else {
      skuDetailsListsListener.invoke(skuDetailsCache);
    }
  }

  /**
   * A task that arrives while the client is not ready runs only if the later setup result has code
   * 0. On any other result it is dropped without notice.
   */
  public final void runWhenBillingReady(final Runnable runnable) {
    f.b.a.a.c billClient = billingClient;
    if (billClient == null) {
      Intrinsics.throwUninitializedPropertyAccessException("billClient");
    }
    if (billClient.a()) {
      runnable.run();
    } else {
      f.b.a.a.c billClient2 = billingClient;
      if (billClient2 == null) {
        Intrinsics.throwUninitializedPropertyAccessException("billClient");
      }
      BillingSetupListener listener = new BillingSetupListener(runnable);
      f.b.a.a.d client = (f.b.a.a.d) billClient2;
      if (client.a()) {
        f.f.b.c.e.e.a.a("BillingClient", "Service connection is valid. No need to re-initialize.");
        listener.a(f.b.a.a.r_2.k);
      } else {
        // As the log lines below state, state 1 means a connection is already underway and 3 means
        // closed. Any other value starts a fresh connection.
        int state = client.a_4;
        if (state == 1) {
          f.f.b.c.e.e.a.b("BillingClient", "Client is already in the process of connecting to billing service.");
          listener.a(f.b.a.a.r_2.d);
        } else if (state == 3) {
          f.f.b.c.e.e.a.b("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
          listener.a(f.b.a.a.r_2.l);
        } else {
          // The client is marked as connecting before binding, so a second call made meanwhile
          // takes the state-1 branch instead of binding again.
          client.a_4 = 1;
          f.b.a.a.v broadcastManager = client.d;
          f.b.a.a.u receiver = broadcastManager.b;
          Context context = broadcastManager.a_4;
          IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
          // The purchases receiver is registered at most once, guarded by the same flag that
          // destroy checks.
          if (!receiver.b) {
            context.registerReceiver(receiver.c.b, filter);
            receiver.b = true;
          }

          f.f.b.c.e.e.a.a("BillingClient", "Starting in-app billing setup.");
          client.h = new f.b.a.a.q_2(client, listener);
          Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
          intent.setPackage("com.android.vending");
          List<ResolveInfo> services = client.f_4.getPackageManager().queryIntentServices(intent, 0);
          ComponentName component;
          // An empty service list is treated like null, and only the first matching service is
          // considered.
          if (services == null || services.isEmpty()) {
            services = null;
          }

          if (services != null) {
            ServiceInfo serviceInfo = services.get(0).serviceInfo;
            if (serviceInfo != null) {
              String packageName = serviceInfo.packageName;
              String className = serviceInfo.name;
              // Binding happens only with an explicit intent aimed at the store's own package and
              // a known class name.
              if ("com.android.vending".equals(packageName) && className != null) {
                component = new ComponentName(packageName, className);
                Intent explicitIntent = new Intent(intent);
                explicitIntent.setComponent(component);
                explicitIntent.putExtra("playBillingLibraryVersion", client.b);
                // Flag 1 is Context.BIND_AUTO_CREATE. On success the method returns without
                // calling the listener here.
                if (client.f_4.bindService(explicitIntent, client.h, 1)) {
                  f.f.b.c.e.e.a.a("BillingClient", "Service was bonded successfully.");
                  return;
                }

                f.f.b.c.e.e.a.b("BillingClient", "Connection to Billing service is blocked.");
              } else {
                f.f.b.c.e.e.a.b("BillingClient", "The device doesn't have valid Play Store.");
              }
            }
          }

          // Every path that fails to bind ends here. The state is reset to 0, so a later call may
          // try to connect again, and the listener receives the r_2.c result.
          client.a_4 = 0;
          f.f.b.c.e.e.a.a("BillingClient", "Billing service unavailable on device.");
          listener.a(f.b.a.a.r_2.c);
        }
      }
    }
  }

  static {
    // A single-id list, so that one product decides pro status. purchaseAckListener starts as the
    // no-op EmptyAcknowledgeListener.
    List<String> skus = kotlin.collections.CollectionsKt.listOf(new String[]{"screen_capture_purchased"});
    proSkus = skus;
    f.b.a.a.b ackListener = EmptyAcknowledgeListener.INSTANCE;
    purchaseAckListener = ackListener;
    skuDetailsCache = new ArrayList<>();
  }
}
