/*
 * Implements AtomicHelper's operations with five AtomicReferenceFieldUpdater instances supplied by
 * the caller. There is one updater each for a Waiter's thread and next link, and one each for a
 * Future2's waiters, listeners and value. The two Waiter setters write through lazySet, an ordered
 * store without a full memory fence. The three Future2 updates delegate to
 * AtomicHelper.compareAndSet with the matching updater.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class AtomicHelperUpdaters extends AtomicHelper {
   public final AtomicReferenceFieldUpdater threadUpdater;
   public final AtomicReferenceFieldUpdater nextUpdater;
   public final AtomicReferenceFieldUpdater waiterUpdater;
   public final AtomicReferenceFieldUpdater listenerUpdater;
   public final AtomicReferenceFieldUpdater valueUpdater;
   
   /**
    * Each updater must target the field its name implies, because the methods below pick them by
    * position. They are stored as given and never replaced.
    */
   public AtomicHelperUpdaters(AtomicReferenceFieldUpdater threadUpdater, AtomicReferenceFieldUpdater nextUpdater, AtomicReferenceFieldUpdater waiterUpdater, AtomicReferenceFieldUpdater listenerUpdater, AtomicReferenceFieldUpdater valueUpdater) {
      this.threadUpdater = threadUpdater;
      this.nextUpdater = nextUpdater;
      this.waiterUpdater = waiterUpdater;
      this.listenerUpdater = listenerUpdater;
      this.valueUpdater = valueUpdater;
   }
   
   @Override
   public final void setNext(Waiter waiter, Waiter newNext) {
      // lazySet does not make the new link visible to other threads at once; it becomes visible
      // through a later volatile write or CAS.
      nextUpdater.lazySet(waiter, newNext);
   }
   
   @Override
   public final void setThread(Waiter waiter, Thread newThread) {
      threadUpdater.lazySet(waiter, newThread);
   }
   
   @Override
   public final boolean casValue(Future2 future, Object expect, Object update) {
      // The outcome and the retry policy come from AtomicHelper.compareAndSet.
      return AtomicHelper.compareAndSet(valueUpdater, future, expect, update);
   }
   
   @Override
   public final boolean casWaiters(Future2 future, Waiter expect, Waiter update) {
      return AtomicHelper.compareAndSet(waiterUpdater, future, expect, update);
   }
   
   @Override
   public final boolean casListeners(Future2 future, Listener expect, Listener update) {
      return AtomicHelper.compareAndSet(listenerUpdater, future, expect, update);
   }
}
