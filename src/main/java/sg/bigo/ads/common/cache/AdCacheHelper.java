/*
 * Declares a final class whose body is empty, with no members.
 */
package sg.bigo.ads.common.cache;

public final class AdCacheHelper {}
