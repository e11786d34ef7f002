/*
 * Queue that can also report a value for a given index.
 */
package queues;

public interface IndexedQueue<T> extends Queue<T> {

    int elementAt(int index);
}
