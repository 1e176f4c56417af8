package utils

import androidx.lifecycle.Observer

import kotlin.Function
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionAdapter

// Observer that forwards each change to the wrapped function; kind tells the wrapped call sites apart
class FunctionObserver<T>(val function: Function1<T, Unit>, val kind: Int) : Observer<T>, FunctionAdapter {

    /**
     * Every kind invokes the same function, so kind never changes what a change delivers.
     */
    override fun onChanged(t: T) = @Suppress("UNCHECKED_CAST") when (kind) {
        0 -> (function as Function1<T, Unit>)(t)
        1 -> (function as Function1<T, Unit>)(t)
        2 -> (function as Function1<T, Unit>)(t)
        3 -> (function as Function1<T, Unit>)(t)
        4 -> (function as Function1<T, Unit>)(t)
        5 -> (function as Function1<T, Unit>)(t)
        6 -> (function as Function1<T, Unit>)(t)
        7 -> (function as Function1<T, Unit>)(t)
        else -> (function as Function1<T, Unit>)(t)
    }

    /**
     * Equality depends only on the wrapped function, whatever the kind, so a fresh wrapper around
     * an already registered function matches the registered observer.
     */
    override fun equals(other: Any?): Boolean = when (kind){
        0 -> other is Observer<*> && other is FunctionAdapter && function.equals(other.functionDelegate)
        1 -> other is Observer<*> && other is FunctionAdapter && function.equals(other.functionDelegate)
        2 -> other is Observer<*> && other is FunctionAdapter && function.equals(other.functionDelegate)
        3 -> other is Observer<*> && other is FunctionAdapter && function.equals(other.functionDelegate)
        4 -> other is Observer<*> && other is FunctionAdapter && function.equals(other.functionDelegate)
        5 -> other is Observer<*> && other is FunctionAdapter && function.equals(other.functionDelegate)
        6 -> other is Observer<*> && other is FunctionAdapter && function.equals(other.functionDelegate)
        7 -> other is Observer<*> && other is FunctionAdapter && function.equals(other.functionDelegate)
        else -> other is Observer<*> && other is FunctionAdapter && function.equals(other.functionDelegate)
    }

    /**
     * The hash uses only the function, keeping it consistent with equals across kinds.
     */
    override fun hashCode(): Int = function.hashCode()
    /**
     * Exposes the wrapped function so other FunctionAdapter observers can compare against it.
     */
    override fun getFunctionDelegate(): Function<*> = when(kind) {
            0 -> function
            1 -> function
            2 -> function
            3 -> function
            4 -> function
            5 -> function
            6 -> function
            7 -> function
            else -> function
        }
}
