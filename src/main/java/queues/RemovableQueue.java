package queues;

import io.reactivex.FlowableSubscriber;

/**
 * A FlowableSubscriber that also lets a given item be discarded.
 */
public interface RemovableQueue<T> extends FlowableSubscriber<T> {

    boolean discard(T o);
}
