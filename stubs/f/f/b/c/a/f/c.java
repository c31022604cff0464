// Stands in for the ads SDK's initialisation listener under its R8-renamed name.
package f.f.b.c.a.f;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public interface c extends OnInitializationCompleteListener {
}
