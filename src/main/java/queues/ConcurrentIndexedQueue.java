package queues;

import flow.FlowControl;

/**
 * A queue with the {@link FlowControl} interface.
 *
 * @param <T> the contained value type
 */
public interface ConcurrentIndexedQueue<T> extends IndexedQueue<T>, FlowControl {

}
