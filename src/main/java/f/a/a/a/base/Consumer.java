package f.a.a.a.base;

/**
 * Defines a generic contract for performing an operation with one
 * argument.
 *
 * @param <T> the type of argument
 */
public interface Consumer<T> {

    /**
     * Performs the operation on a given argument.
     *
     * @param obj the input argument
     */
    void onResult(T obj);
}
