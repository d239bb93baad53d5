/*
 * Performs compare-and-swap and plain stores on future and waiter fields through sun.misc.Unsafe,
 * using field offsets resolved once in the static initializer. The clear methods loop on
 * casListeners or casWaiters to swap the whole list for its NONE marker and hand back the old
 * head. Class loading fails with a RuntimeException if Unsafe or any of the fields cannot be
 * found.
 */
package unnamed;

import java.security.AccessController;
import java.security.PrivilegedActionException;

import sun.misc.Unsafe;

// Atomic helper that updates future and waiter fields through sun.misc.Unsafe.
public final class UnsafeAtomicHelper extends AbstractAtomicHelper {

    static {
        // Results go into locals first, so the static finals are set only after every lookup has
        // succeeded.
        long listenersOffset1;
        long valueOffset1;
        Unsafe unsafe1;
        long nextOffset1;
        long threadOffset1;
        long waitersOffset1;

        Unsafe theUnsafe;

        try {
            // getUnsafe throws SecurityException unless its caller was loaded by the boot class
            // loader, so a privileged lookup is tried next.
            theUnsafe = Unsafe.getUnsafe();
        } catch (SecurityException ss) {
            try {
                theUnsafe = (Unsafe) AccessController.doPrivileged(new UnsafeLookupAction((byte) 0));
            } catch (PrivilegedActionException e) {
                // Only the cause is kept, so the wrapped exception reports the underlying lookup
                // failure.
                throw new RuntimeException("Could not initialize intrinsics", e.getCause());
            }
        }

        try {
            Class<FutureState> futureClass = FutureState.class;
            waitersOffset1 = theUnsafe.objectFieldOffset(futureClass.getDeclaredField(""));
            listenersOffset1 = theUnsafe.objectFieldOffset(futureClass.getDeclaredField(""));
            valueOffset1 = theUnsafe.objectFieldOffset(futureClass.getDeclaredField(""));
            Class<Waiter> waiterClass = Waiter.class;
            threadOffset1 = theUnsafe.objectFieldOffset(waiterClass.getDeclaredField(""));
            nextOffset1 = theUnsafe.objectFieldOffset(waiterClass.getDeclaredField(""));
            unsafe1 = theUnsafe;
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        }
        waitersOffset = waitersOffset1;
        listenersOffset = listenersOffset1;
        valueOffset = valueOffset1;
        threadOffset = threadOffset1;
        nextOffset = nextOffset1;
        unsafe = unsafe1;
    }

    public static final long waitersOffset;
    public static final long listenersOffset;
    public static final long valueOffset;
    public static final long threadOffset;
    public static final long nextOffset;

    public static final Unsafe unsafe;

    @Override
    public final boolean casListeners(
            FutureNode future, Listener expect, Listener update
    ) {
        return AbstractAtomicHelper.compareAndSwap(unsafe, future, listenersOffset, expect, update);
    }

    @Override
    public final void putNext(Waiter waiter, Waiter next) {
        // This is a plain store, with no atomicity or ordering beyond a normal field write.
        unsafe.putObject(waiter, nextOffset, next);
    }

    @Override
    public final boolean casWaiters(
            FutureState future,
            Waiter expect,
            Waiter update
    ) {
        return AbstractAtomicHelper.compareAndSwap(unsafe, future, waitersOffset, expect, update);
    }

    @Override
    public final Listener clearListeners(FutureNode future) {
        Listener check;

        do {
            // The head is re-read on every pass, so a failed swap retries against the newest head;
            // a list that is already empty returns NONE without a swap.
            check = future.listeners;
        } while (Listener.NONE != check && !casListeners(future, check, Listener.NONE));

        return check;
    }

    @Override
    public final Waiter clearWaiters(FutureNode future) {
        Waiter check;

        do {
            // This is the same loop as clearListeners; the caller gets the detached waiter chain,
            // or NONE if it was already empty.
            check = future.waiters;
        } while (Waiter.NONE != check && !casWaiters(future, check, Waiter.NONE));

        return check;
    }

    @Override
    public final void putThread(Waiter waiter, Thread newValue) {
        unsafe.putObject(waiter, threadOffset, newValue);
    }

    @Override
    public final boolean casValue(FutureState future, Object expect, Object update) {
        return AbstractAtomicHelper.compareAndSwap(unsafe, future, valueOffset, expect, update);
    }
}
