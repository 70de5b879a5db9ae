/*
 * Adapts a Kotlin lambda to ListValidator, with isValid calling the lambda; exposing it as
 * functionDelegate lets two wrappers of the same function compare equal and share a hash code.
 */
package com.yandex.div.core.expression.variables

import com.yandex.div.internal.parser.ListValidator
import kotlin.jvm.internal.FunctionAdapter

internal class ListValidatorWrapper<T>(private val function: (List<T>) -> Boolean): ListValidator<T>, FunctionAdapter {
    override val functionDelegate: Function<*>
        get() = function

    override fun equals(other: Any?): Boolean {
        // Both interfaces are required, so a plain FunctionAdapter or ListValidator never matches;
        // equality rests only on the wrapped functions.
        return other is ListValidator<*> && other is FunctionAdapter && functionDelegate == other.functionDelegate
    }

    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }

    override fun isValid(list: List<T>): Boolean = function(list)
}
