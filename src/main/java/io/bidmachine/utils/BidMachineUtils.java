/*
 * Declares an empty final class with no members of its own.
 */
package io.bidmachine.utils;

public final class BidMachineUtils {
}
