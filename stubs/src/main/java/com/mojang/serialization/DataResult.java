// Stand-in for DataFixerUpper's DataResult (the library isn't available here): only the members FracturePoint and the other stand-ins use, plain working behaviour.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/** A value, or an error message with an optional partial value. */
public final class DataResult<R> {
    private final R value;
    private final boolean hasValue;
    private final Supplier<String> message;

    private DataResult(R value, boolean hasValue, Supplier<String> message) {
        this.value = value;
        this.hasValue = hasValue;
        this.message = message;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, true, null);
    }

    /**
     * Errors made here never carry a partial value, because hasValue is always false.
     * DataFixerUpper's DataResult also has an error overload that takes a partial result, which
     * this stub lacks, so an error's partial value stays empty in map, flatMap and error().
     */
    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, false, message);
    }

    public boolean isSuccess() {
        return message == null;
    }

    public boolean isError() {
        return message != null;
    }

    /** The value when successful. */
    public Optional<R> result() {
        return isSuccess() ? Optional.ofNullable(value) : Optional.empty();
    }

    public Optional<Error<R>> error() {
        return isError() ? Optional.of(new Error<>(message, hasValue ? Optional.ofNullable(value) : Optional.empty())) : Optional.empty();
    }

    public R getOrThrow() {
        return getOrThrow(IllegalStateException::new);
    }

    public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (isError()) throw exception.apply(message.get());
        return value;
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> f) {
        return new DataResult<>(hasValue ? f.apply(value) : null, hasValue, message);
    }

    @SuppressWarnings("unchecked")
    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f) {
        if (!hasValue) return (DataResult<T>) this;
        DataResult<T> next = f.apply(value);
        if (message == null) return next;
        Supplier<String> joined = next.message == null ? message : () -> message.get() + "; " + next.message.get();
        return new DataResult<>(next.value, next.hasValue, joined);
    }

    public DataResult<R> mapError(UnaryOperator<String> f) {
        return isError() ? new DataResult<>(value, hasValue, () -> f.apply(message.get())) : this;
    }

    @Override
    public String toString() {
        return isSuccess() ? "DataResult.Success[" + value + "]" : "DataResult.Error['" + message.get() + "']";
    }

    /** An error message and the partial value, if any. */
    public record Error<R>(Supplier<String> messageSupplier, Optional<R> partialValue) {
        public String message() {
            return messageSupplier.get();
        }
    }
}
