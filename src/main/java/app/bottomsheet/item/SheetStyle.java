/*
 * Empty style class that only implements z0.a_2 and adds no members.
 */
package app.bottomsheet.item;

public class SheetStyle implements z0.a_2 {
}
