/*
 * Exposes one public static mutable field for any code to read or replace.
 */
package app.ads.util;

public final class AdRequestHolder {

    public static f.f.b.c.a.m.b adRef;
}
