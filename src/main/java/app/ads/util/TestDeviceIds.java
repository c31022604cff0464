/*
 * Exposes a fixed list of three identifier strings as a shared constant.
 */
package app.ads.util;

import java.util.List;

public final class TestDeviceIds {
  public static final List<String> testDeviceIds = kotlin.collections.CollectionsKt.listOf(new String[]{"90C98F4B3214371A8BCE701FEA11E2E9", "", ""});
}
