/*
 * Decides whether the running app was installed by a given installer package by reading the
 * installer name from PackageManager. The Play check accepts either of two installer names, and
 * each name costs a separate lookup.
 */
package app.ads.util;

import android.content.Context;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import kotlin.jvm.internal.Intrinsics;

public final class InstallSourceUtils {

    public static final boolean isInstalledFrom(Context ctx, String required) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(required, "required");
        String installer = "";
        try {
            String packageName = ctx.getPackageName();
            PackageManager pm = ctx.getPackageManager();
            // API level 30 added getInstallSourceInfo; older releases fall back to
            // getInstallerPackageName.
            if (Build.VERSION.SDK_INT >= 30) {
                InstallSourceInfo installSourceInfo = pm.getInstallSourceInfo(packageName);
                Intrinsics.checkNotNullExpressionValue(installSourceInfo, "pm.getInstallSourceInfo(packageName)");
                installer = installSourceInfo.getInstallingPackageName();
            } else {
                installer = pm.getInstallerPackageName(packageName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // installer stays empty
        }
        // areEqual accepts a null installer, which both lookups can return when none is recorded;
        // since required was checked non-null, that case yields false.
        return Intrinsics.areEqual(required, installer);
    }

    public static final boolean isInstalledFromPlayStore(Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        // Short-circuits, so the second lookup runs only when the first name does not match.
        return isInstalledFrom(ctx, "com.android.vending") || isInstalledFrom(
            ctx,
            "com.google.android.feedback");
    }
}
