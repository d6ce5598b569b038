/*
 * Static forwarders for starting coroutines on a scope or context: a to d go to j_2.a to j_2.d, e
 * and f to i_2.a and i_2.b, and g to j_2.e, each passing its arguments unchanged. The overloads b,
 * d and f add mask and marker arguments, passed through as given.
 */
package kotlinx.coroutines;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class h_2 {
   /**
    * Returns the Deferred<T> that j_2.a yields for the scope, context, start mode and block.
    */
   @NotNull
   public static final <T> Deferred<T> a(@NotNull CoroutineScope scope, @NotNull CoroutineContext context, @NotNull CoroutineStart start, @NotNull q9.p_2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> block) {
      return j_2.a(scope, context, start, block);
   }

   public static Deferred b(CoroutineScope scope, CoroutineContext context, CoroutineStart start, q9.p_2 block, int mask, Object marker) {
      return j_2.b(scope, context, start, block, mask, marker);
   }

   /**
    * Takes the same arguments as a, but the block completes with Unit and a Job comes back.
    */
   @NotNull
   public static final Job c(@NotNull CoroutineScope scope, @NotNull CoroutineContext context, @NotNull CoroutineStart start, @NotNull q9.p_2<? super CoroutineScope, ? super Continuation<? super Unit>, ? extends Object> block) {
      return j_2.c(scope, context, start, block);
   }

   public static Job d(CoroutineScope scope, CoroutineContext context, CoroutineStart start, q9.p_2 block, int mask, Object marker) {
      return j_2.d(scope, context, start, block, mask, marker);
   }

   /**
    * Unlike the scope-based methods, e takes only a context and a block, returns T directly, and
    * can throw InterruptedException from i_2.a.
    */
   public static final <T> T e(@NotNull CoroutineContext context, @NotNull q9.p_2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> block) throws InterruptedException {
      return i_2.a(context, block);
   }

   public static Object f(CoroutineContext context, q9.p_2 block, int mask, Object marker) throws InterruptedException {
      return i_2.b(context, block, mask, marker);
   }

   /**
    * Takes the caller's Continuation and returns a nullable Object rather than T.
    */
   @Nullable
   public static final <T> Object g(@NotNull CoroutineContext context, @NotNull q9.p_2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> block, @NotNull Continuation<? super T> continuation) {
      return j_2.e(context, block, continuation);
   }
}
