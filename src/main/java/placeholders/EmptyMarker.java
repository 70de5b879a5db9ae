/*
 * Declares an empty final class with no members or behavior.
 */
package placeholders;

public final class EmptyMarker {}
