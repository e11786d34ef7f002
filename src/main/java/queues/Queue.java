/*
 * Minimal queue contract; poll may throw a checked exception.
 */
package queues;

public interface Queue<T> {

    boolean offer(T o);

    T poll() throws Exception;

    boolean isEmpty();

    void clear();
}
