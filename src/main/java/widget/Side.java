/*
 * Four sides, each carrying a fixed int from 0 to 3 in declaration order, read through getValue.
 */
package widget;

public enum Side {
   START(0),
   TOP(1),
   END(2),
   BOTTOM(3);

   private final int value;

   Side(int value) {
      this.value = value;
   }

   public final int getValue() {
      return this.value;
   }
}
