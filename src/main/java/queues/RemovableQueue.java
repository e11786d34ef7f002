package queues;

import receivers.ItemReceiver;

/**
 * An ItemReceiver that also lets a given item be discarded.
 */
public interface RemovableQueue<T> extends ItemReceiver<T> {

    boolean discard(T o);
}
