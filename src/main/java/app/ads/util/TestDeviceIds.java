package app.ads.util;

import java.util.List;

public final class TestDeviceIds {
  public static final List<String> testDeviceIds = p.h.c.f(new String[]{"9099A1B202809F27152C1CF78A00F335", "", ""});
}
