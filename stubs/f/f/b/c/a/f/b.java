// Stands in for the ads SDK's initialisation status (R8-renamed); nothing reads it.
package f.f.b.c.a.f;

public class b {
}
