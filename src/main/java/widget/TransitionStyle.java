/*
 * Four transition styles, each carrying a fixed int from 0 to 3 in declaration order, read through
 * getValue.
 */
package widget;

public enum TransitionStyle {
   DROPDOWN(0),
   FADE(1),
   BOUNCE(2),
   NORMAL(3);

   private final int value;

   TransitionStyle(int value) {
      this.value = value;
   }

   public final int getValue() {
      return this.value;
   }
}
