/*
 * Static forwarders for Job and CoroutineContext calls: each method hands its arguments unchanged
 * to i2_2, except e, which passes its o target and Future to h2_2.a.
 */
package kotlinx.coroutines;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;

import kotlin.coroutines.CoroutineContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class g2_2 {
   @NotNull
   public static final a0 a(@Nullable Job job) {
      return i2_2.a(job);
   }

   /**
    * Overload taking mask and marker, both passed through as given to i2_2.b; d does the same with
    * i2_2.d.
    */
   public static a0 b(Job job, int mask, Object marker) {
      return i2_2.b(job, mask, marker);
   }

   public static final void c(@NotNull CoroutineContext context, @Nullable CancellationException cause) {
      i2_2.c(context, cause);
   }

   public static void d(CoroutineContext context, CancellationException cause, int mask, Object marker) {
      i2_2.d(context, cause, mask, marker);
   }

   public static final void e(@NotNull o<?> target, @NotNull Future<?> future) {
      h2_2.a(target, future);
   }

   /**
    * Forwards to i2_2.e; from here the i2_2 letters run one behind, so f calls e, g calls f, h
    * calls g and i calls h.
    */
   @NotNull
   public static final h1 f(@NotNull Job job, @NotNull h1 handle) {
      return i2_2.e(job, handle);
   }

   public static final void g(@NotNull CoroutineContext context) {
      i2_2.f(context);
   }

   public static final void h(@NotNull Job job) {
      i2_2.g(job);
   }

   @NotNull
   public static final Job i(@NotNull CoroutineContext context) {
      return i2_2.h(context);
   }
}
