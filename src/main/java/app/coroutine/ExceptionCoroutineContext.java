/*
 * Wraps a coroutine context and exposes an exception next to it; fold and get answer exactly as
 * the wrapped context does, and the exception field is set only through the constructor.
 */
package app.coroutine;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

/** Delegates to the wrapped context while carrying an exception. */
public final class ExceptionCoroutineContext implements CoroutineContext {
    public final Throwable exception;
    private final CoroutineContext context;

    public ExceptionCoroutineContext(Throwable exception, CoroutineContext context) {
        this.exception = exception;
        this.context = context;
    }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        return context.fold(initial, operation);
    }

    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        return context.get(key);
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        return context.minusKey(key);
    }

    /**
     * plus and minusKey return the wrapped context's result, so the context they return is not an
     * ExceptionCoroutineContext and no longer carries the exception.
     */
    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return this.context.plus(context);
    }
}
