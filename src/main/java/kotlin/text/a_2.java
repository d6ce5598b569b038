/*
 * Static forwarders: a and c pass their argument unchanged to b_2.a and b_2.c, and d and f to
 * c_2.d and c_2.f, returning the result.
 */
package kotlin.text;

import kotlin.a2_2;
import kotlin.s0;
import kotlin.v0;

import org.jetbrains.annotations.NotNull;

public final class a_2 extends c_2 {
   @s0
   public static final int a(int value) {
      return b_2.a(value);
   }

   public static final boolean c(char ch) {
      return b_2.c(ch);
   }

   @a2_2
   @v0
   public static final int d(char ch) {
      return c_2.d(ch);
   }

   @v0
   @NotNull
   public static final String f(char ch) {
      return c_2.f(ch);
   }
}
