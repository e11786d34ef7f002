package queues;

import io.reactivex.disposables.Disposable;

/**
 * A queue with the {@link Disposable} interface.
 *
 * @param <T> the contained value type
 */
public interface ExtendedQueue<T> extends IndexedQueue<T>, Disposable {

}
