/*
 * Package-private class with no members of its own; it only inherits from RangesCore.
 */
package sequence;

class SequenceHelpers extends RangesCore {
}
