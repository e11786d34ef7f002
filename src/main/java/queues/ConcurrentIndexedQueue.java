package queues;

import org.reactivestreams.Subscription;

/**
 * A queue with the {@link Subscription} interface.
 *
 * @param <T> the contained value type
 */
public interface ConcurrentIndexedQueue<T> extends IndexedQueue<T>, Subscription {

}
