package utils

import androidx.lifecycle.Observer

import kotlin.jvm.internal.FunctionAdapter

// Observer that forwards each change to the wrapped function; kind tells the wrapped call sites apart
class FunctionObserver<T>(val function: (T) -> Unit, val kind: Int) : Observer<T>, FunctionAdapter {

    /**
     * Every kind invokes the same function, so kind never changes what a change delivers.
     */
    override fun onChanged(t: T) = function(t)

    /**
     * Equality depends only on the wrapped function, whatever the kind, so a fresh wrapper around
     * an already registered function matches the registered observer.
     */
    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter && function.equals(other.functionDelegate)

    /**
     * The hash uses only the function, keeping it consistent with equals across kinds.
     */
    override fun hashCode(): Int = function.hashCode()
    /**
     * Exposes the wrapped function so other FunctionAdapter observers can compare against it.
     */
    override fun getFunctionDelegate(): Function<*> = function
}
