package com.nordalia.amt.collections;

import java.util.AbstractQueue;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Array-backed binary min-heap. heap[0] is the least element by comparator, and the children of k
 * sit at 2k+1 and 2k+2. Every comparison goes through comparator; there is no natural-order path.
 */
public class BinaryHeapQueue<E> extends AbstractQueue<E> {
    private transient Object[] heap;

	/**
	 * Number of elements. Slots from count upward are kept null.
	 */
	public int count = 0;

	private final Comparator<? super E> comparator;

    /**
     * The number of times this priority queue has been
     * <i>structurally modified</i>.
     */
    private transient int modCount = 0;

    /**
     * Creates a {@code BinaryHeapQueue} with the default initial
     * capacity (11) that orders its elements by their natural ordering.
     */
    @SuppressWarnings("unchecked")
    public BinaryHeapQueue() {
        this(11, (Comparator<? super E>) Comparator.naturalOrder());
    }

    /**
     * Creates a {@code BinaryHeapQueue} with the specified initial capacity
     * that orders its elements according to the specified comparator.
     *
     * @param  initialCapacity the initial capacity for this priority queue
     * @param  comparator the comparator that will be used to order this
     *         priority queue
     * @throws IllegalArgumentException if {@code initialCapacity} is less
     *         than 1
     */
    public BinaryHeapQueue(int initialCapacity,
                        Comparator<? super E> comparator) {
        if (initialCapacity < 1)
            throw new IllegalArgumentException();
        this.heap = new Object[initialCapacity];
        this.comparator = comparator;
    }

    /**
     * Removes the ith element from queue.
     *
     * Normally this method leaves the elements at up to i-1,
     * inclusive, untouched.  Under these circumstances, it returns
     * null.  Occasionally, in order to maintain the heap invariant,
     * it must swap a later element of the list with one earlier than
     * i. Under these circumstances, this method returns the element
     * that was previously at the end of the list and is now at some
     * position before i. This fact is used by iterator.remove so as
     * to avoid missing traversing elements.
     */
    @SuppressWarnings("unchecked")
    private E removeAt(int i) {
        assert i >= 0 && i < count;
        modCount++;
        // count drops first, so siftDown and siftUp ignore the vacated last slot.
        int s = --count;
        if (s == i) // removed last element
            heap[i] = null;
        else {
            E moved = (E) heap[s];
            heap[s] = null;
            siftDown(i, moved);
            // The moved element did not sink, so it may belong above i. It is returned only if it
            // rises past i, since it has then landed where an iterator already passed.
            if (heap[i] == moved) {
                siftUp(i, moved);
                if (heap[i] != moved)
                    return moved;
            }
        }
        return null;
    }

    /**
     * Inserts item x at position k, maintaining heap invariant by
     * promoting x up the tree until it is greater than or equal to
     * its parent, or is the root.
     *
     * @param k the position to fill
     * @param x the item to insert
     */
    private void siftUp(int k, E x) {
		for (; k > 0; k = (k - 1) >>> 1) {
			@SuppressWarnings("unchecked")
			Object e = heap[(k - 1) >>> 1];
			// Stopping on equal keys leaves equal elements in place and saves moves.
			if (comparator.compare(x, (E) e) >= 0) break;
			heap[k] = e;
		}
		heap[k] = x;
    }

    /**
     * Inserts item x at position k, maintaining heap invariant by
     * demoting x down the tree repeatedly until it is less than or
     * equal to its children or is a leaf.
     *
     * @param k the position to fill
     * @param x the item to insert
     */
    private void siftDown(int k, E x) {
        // Indices at or above count/2 are leaves. Example: count 7 gives half 3, so slots 3..6
        // have no children.
        int half = count >>> 1;
        while (k < half) {
            int child = (k << 1) + 1;
            @SuppressWarnings("unchecked")
            Object c = heap[child];
            int right = child + 1;
            // The smaller child is chosen; the right child is considered only when it exists.
            if (right < count && comparator.compare((E) c, (E) heap[right]) > 0)
                c = heap[child = right];
            if (comparator.compare(x, (E) c) <= 0) break;
            heap[k] = c;
            k = child;
        }
        heap[k] = x;
    }

    /**
     * Find and remove m element from queue based on object identity.
     * Does a linear search of the queue.
     * @param m the element to remove
     * @return {@code true} if the element was removed
     */
    final boolean removeExact(Object m) {
        // Matches by identity, not equals, and removes only the first match. The iterator uses it
        // for pending elements whose slot is unknown.
        boolean done = false;
        for (int i = 0; i < count; i++) {
            if (m == heap[i]) {
            	removeAt(i);
            	done = true;
            	break;
            }
        }
        return done;
    }

    /**
     * Inserts the specified element into this priority queue.
     *
     * @return {@code true} (as specified by {@link java.util.Queue#offer})
     * @throws ClassCastException if the specified element cannot be
     *         compared with elements currently in this priority queue
     *         according to the priority queue's ordering
     * @throws NullPointerException if the specified element is null
     */
    @Override
    public boolean add(E e) {
        return offer(e);
    }

    /**
     * Removes all of the elements from this priority queue.
     * The queue will be empty after this call returns.
     */
    @Override
    public void clear() {
        modCount++;
        // Slots are nulled so removed elements can be collected; capacity is unchanged.
        for (int i = 0; i < this.count; i++)
            this.heap[i] = null;
        this.count = 0;
    }

    /**
     * Returns {@code true} if this queue contains the specified element.
     * More formally, returns {@code true} if and only if this queue contains
     * at least one element {@code e} such that {@code o.equals(e)}.
     *
     * @param o object to be checked for containment in this queue
     * @return {@code true} if this queue contains the specified element
     */
    @Override
    public boolean contains(Object o) {
        return indexOf(o) != -1;
    }

    /**
     * Returns the index of the first element equal to {@code o},
     * or -1 if there is none.
     */
    private int indexOf(Object o) {
    	int i = -1;
        // A null argument never matches. equals is called on o, not on the stored element.
        if (o != null) {
            for (i = 0; i < count; i++) {
                if (o.equals(heap[i]))
                    return i;
            }
        }
        return -1;
    }

    /**
     * Returns an iterator over the elements in this queue. The
     * iterator does not return the elements in any particular order.
     *
     * @return an iterator over the elements in this queue
     */
    @Override
    public Iterator<E> iterator() {
        return new Itr();
    }

    /**
     * Inserts the specified element into this priority queue.
     *
     * @return {@code true} (as specified by {@link java.util.Queue#offer})
     * @throws ClassCastException if the specified element cannot be
     *         compared with elements currently in this priority queue
     *         according to the priority queue's ordering
     * @throws NullPointerException if the specified element is null
     */
    @Override
    public boolean offer(E e) {
        if (e == null)
            throw new NullPointerException();
        modCount++;
        int i = count;
        // Capacity grows before the write. Example: 11 slots grow to 24, and 64 grow to 96.
        if (i >= heap.length)
            grow(i + 1);
        count = i + 1;
        // A first element needs no comparison.
        if (i == 0)
            heap[0] = e;
        else
            siftUp(i, e);
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public E peek() {
        return (count == 0) ? null : (E) heap[0];
    }

    /**
     * The maximum size of array to allocate.
     */
    private static final int MAX_ARRAY_SIZE = Integer.MAX_VALUE - 8;

    /**
     * Increases the capacity of the array.
     *
     * @param minCapacity the desired minimum capacity
     */
    private void grow(int minCapacity) {
        int oldCapacity = heap.length;
        // Double size if small; else grow by 50%
        int newCapacity = oldCapacity + ((oldCapacity < 64) ?
                                         (oldCapacity + 2) :
                                         (oldCapacity >> 1));
        // overflow-conscious code
        if (newCapacity - MAX_ARRAY_SIZE > 0)
            newCapacity = hugeCapacity(minCapacity);
        heap = Arrays.copyOf(heap, newCapacity);
    }

    private static int hugeCapacity(int minCapacity) {
        // A negative value means count + 1 overflowed.
        if (minCapacity < 0) // overflow
            throw new OutOfMemoryError();
        return (minCapacity > MAX_ARRAY_SIZE) ?
            Integer.MAX_VALUE :
            MAX_ARRAY_SIZE;
    }

    @SuppressWarnings("unchecked")
    @Override
    public E poll() {
    	Object result = null;
        if (count != 0) {
            // count drops before siftDown, so the old last slot is out of range. The last element
            // is then reinserted from the root.
            int s = --count;
            modCount++;
            result = heap[0];
            E x = (E) heap[s];
            heap[s] = null;
            if (s != 0)
                siftDown(0, x);
        }
        return (E) result;
    }

    /**
     * Removes a single instance of the specified element from this queue,
     * the instances of which are different but equals matching.
     * Returns {@code true} if and only if this queue contained the
     * specified element (or equivalently, if this queue changed as a
     * result of the call).
     * @param o element to be removed from this queue, if present
     * @return {@code true} if this queue changed as a result of the call
     */
    @Override
    public boolean remove(Object o) {
        int i = indexOf(o);
        if (i == -1)
            return false;
        else {
            removeAt(i);
            return true;
        }
    }

    /**
     * Always returns 0; use {@link #count} for the number of elements.
     */
    @Override
	@Deprecated
    public int size() {
    	// Inherited methods built on size(), such as isEmpty, see 0 whatever count holds.
    	return 0;
    }

    /**
     * Returns an array containing all of the elements in this queue.
     * The elements are not guaranteed to be in any particular order.
     *
     * <p>The returned array will be "safe" in that no references to it are
     * maintained by this queue.  (In other words, this method must allocate
     * a new array).  The caller is thus free to modify the returned array.
     * @return an array containing all of the elements in this queue
     */
    @Override
    public Object[] toArray() {
        // The copy is in heap order, not sorted.
        return Arrays.copyOf(heap, count);
    }

    /**
     * Returns an array containing all of the elements in this queue; the
     * runtime type of the returned array is that of the specified array.
     * The returned array elements are in no particular order.
     * If the queue fits in the specified array, it is returned therein.
     * Otherwise, a new array is allocated with the runtime type of the
     * specified array and the size of this queue.
     *
     * <p>If the queue fits in the specified array with room to spare
     * (i.e., the array has more elements than the queue), the element in
     * the array immediately following the end of the queue is set to
     * {@code null}.
     *
     * @param a the array into which the elements of the queue are to
     *          be stored, if it is big enough; otherwise, a new array of the
     *          same runtime type is allocated for this purpose
     * @return an array containing all of the elements in this queue
     * @throws ArrayStoreException if the runtime type of the specified array
     *         is not a supertype of the runtime type of every element in
     *         this queue
     * @throws NullPointerException if the specified array is null
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T[] toArray(T[] a) {
        final int sCount = count;
        if (a.length < sCount)
            // Make a new array of a's runtime type, but my contents:
            return (T[]) Arrays.copyOf(heap, sCount, a.getClass());
        System.arraycopy(heap, 0, a, 0, sCount);
        if (a.length > sCount)
            a[sCount] = null;
        return a;
    }

    /**
     * Iterator
     */
    private final class Itr implements Iterator<E> {
    	/** Index of element to be returned by subsequent call to next. */
        private int cursor = 0;

        /**
         * Index of element returned by most recent call to next, unless that
         * element came from the pending queue.  Set to -1 if element is
         * deleted by a call to remove.
         */
        private int lastRet = -1;

        /**
         * A queue of elements that were moved from the unvisited portion of
         * the heap into the visited portion as a result of "unlucky" element
         * removals during the iteration.  (Unlucky element removals are those
         * that require a siftup instead of a siftdown.)  We must visit all of
         * the elements in this list to complete the iteration.  We do this
         * after we've completed the "normal" iteration.
         */
        private ArrayDeque<E> pending = null;

        /**
         * Element returned by the most recent call to next iff that
         * element was drawn from the pending.  Set to null when
         * remove is called.
         */
        private E lastElem = null;

        /** The modCount value that the iterator believes that the backing
         * queue should have.  If this expectation is violated, the iterator
         * has detected concurrent modification.
         */
        private int expectedModCount = modCount;

        @Override
        public final boolean hasNext() {
            // Heap slots come first, then elements pushed to pending by remove.
            return cursor < count ||
                (pending != null && !pending.isEmpty());
        }

        @SuppressWarnings("unchecked")
        @Override
        public final E next() {
        	if (expectedModCount != modCount)
        		throw new ConcurrentModificationException();
			// Elements from pending leave lastRet at -1, so remove falls back to removeExact.
			if (cursor < count) return (E) heap[lastRet = cursor++];
			if (pending != null) {
				lastRet = -1;
				lastElem = pending.poll();
				if (lastElem != null)
					return lastElem;
			}
			throw new NoSuchElementException();
        }

        @Override
        public final void remove() {
            if (expectedModCount != modCount)
                throw new ConcurrentModificationException();
            if (lastRet != -1) {
                E moved = removeAt(lastRet);
                lastRet = -1;
                // Nothing moved above lastRet, so that slot now holds an element not yet returned,
                // and cursor steps back to return it.
                if (moved == null)
                    cursor--;
                else {
                    if (pending == null)
                        pending = new ArrayDeque<E>();
                    // The former last element moved into the part already passed; pending makes
                    // sure it is still returned.
                    pending.add(moved);
                }
            } else if (lastElem != null) {
                removeExact(lastElem);
                lastElem = null;
            } else {
                // Reached by remove without a fresh next, or by a second remove in a row.
                throw new IllegalStateException();
            }
            // The iterator's own removal must not trip the concurrent modification check.
            expectedModCount = modCount;
        }
    }
}
