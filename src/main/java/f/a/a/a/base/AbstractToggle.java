/*
 * Abstract ActionMode callback that adds one mutable public enabled flag.
 */
package f.a.a.a.base;

public abstract class AbstractToggle implements androidx.appcompat.view.ActionMode.Callback {
    public boolean enabled;

}
