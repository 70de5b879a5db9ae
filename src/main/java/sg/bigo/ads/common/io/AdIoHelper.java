/*
 * Declares an empty final class; it holds no fields or methods.
 */
package sg.bigo.ads.common.io;

public final class AdIoHelper {}
