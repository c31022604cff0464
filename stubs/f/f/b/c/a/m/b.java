// Stands in for an R8-renamed ads SDK type that AdRequestHolder only declares a field of.
package f.f.b.c.a.m;

public class b {
}
