package queues;

import release.Releasable;

/**
 * A queue with the {@link Releasable} interface.
 *
 * @param <T> the contained value type
 */
public interface ExtendedQueue<T> extends IndexedQueue<T>, Releasable {

}
