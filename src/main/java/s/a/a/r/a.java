package s.a.a.r;

import s.a.a.n_2;

/**
 * Describes a class's handler methods plus a link to the entry for its parent class.
 */
public interface a
{
	/** The described class. */
	Class<?> b();

	/** Information for the parent class. */
	a c();

	/** The handler methods of the described class. */
	n_2[] a();
}
