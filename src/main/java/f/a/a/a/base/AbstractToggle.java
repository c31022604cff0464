package f.a.a.a.base;

/**
 * Base type whose only state is the public enabled flag.
 */
public abstract class AbstractToggle implements k.b.h.a.a_2 {
    public boolean enabled;

}
