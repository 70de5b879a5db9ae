package kotlin.jvm.internal;

import kotlin.SinceKotlin;

/**
 * The annotation marks this as available from Kotlin 1.4 onward.
 */
@SinceKotlin(version = "1.4")
public interface Snfi_2 {
    kotlin.Function<?> getFunctionDelegate();
}
