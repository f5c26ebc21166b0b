/*
 * Package-private class with no members of its own; it only inherits from
 * SequenceBuilderFunctions.
 */
package sequence;

class GeneratorSequences extends SequenceBuilderFunctions {
}
