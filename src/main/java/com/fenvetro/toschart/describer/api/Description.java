/*
 * Result of describing a chart: either a Success holding rows of description pieces, or a Failure
 * holding a message. Instances come from the success and failure factories, because both subclass
 * constructors are private. Callers branch on the outcome through match, which returns a value, or
 * through accept, which runs a side effect. Each subclass invokes only the handler for its own
 * kind.
 */
package com.fenvetro.toschart.describer.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

public abstract class Description implements Serializable {
    private static final long serialVersionUID = 2;

    public static Description success(List<List<DescriptionPiece>> pieces) {
        return new Success(pieces);
    }

    public static Description failure(@NotNull String msg) {
        return new Failure(msg);
    }

    /**
     * Calls exactly one of the two functions, chosen by the runtime subclass, and returns its
     * result, so callers need no instanceof checks.
     */
    public abstract <R> R match(Function<Success, R> onSuccess, Function<Failure, R> onFailure);

    public abstract void accept(Consumer<Success> onSuccess, Consumer<Failure> onFailure);

    public static class Success extends Description {
        private static final long serialVersionUID = 2;

        private final List<List<DescriptionPiece>> pieces;

        private Success(@NotNull List<List<DescriptionPiece>> pieces) {
            // Copies the outer list into a read-only list. A null list throws
            // NullPointerException.
            this.pieces = Collections.unmodifiableList(new ArrayList<>(Objects.requireNonNull(pieces)));
        }

        @Override
        public <R> R match(Function<Success, R> onSuccess, Function<Failure, R> onFailure) {
            return onSuccess.apply(this);
        }

        @Override
        public void accept(Consumer<Success> onSuccess, Consumer<Failure> onFailure) {
            onSuccess.accept(this);
        }

        public List<List<DescriptionPiece>> getPieces() {
            return pieces;
        }

        /**
         * Flattens the rows in order: rows [[a, b], [c]] stream as a, b, c.
         */
        public Stream<DescriptionPiece> pieces() {
            return pieces.stream().flatMap(Collection::stream);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Success that = (Success) o;
            return pieces.equals(that.pieces);
        }

        @Override
        public int hashCode() {
            return pieces.hashCode();
        }

        @Override
        public String toString() {
            // Prints each piece on its own tab-indented line. With no pieces, only the opening and
            // closing text remain.
            return pieces().map(Object::toString).collect(Collectors.joining("\n\t", "Description.Success{\n\t", "\n}"));
        }
    }

    public static class Failure extends Description {
        private static final long serialVersionUID = 1;

        private final String message;

        private Failure(@NotNull String message) {
            // The message is required, so getMessage never returns null.
            this.message = Objects.requireNonNull(message);
        }

        public String getMessage() {
            return message;
        }

        @Override
        public <R> R match(Function<Success, R> onSuccess, Function<Failure, R> onFailure) {
            return onFailure.apply(this);
        }

        @Override
        public void accept(Consumer<Success> onSuccess, Consumer<Failure> onFailure) {
            onFailure.accept(this);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Failure failure = (Failure) o;
            return message.equals(failure.message);
        }

        @Override
        public int hashCode() {
            return message.hashCode();
        }

        @Override
        public String toString() {
            return "Description.Failure{message='" + message + '\'' + '}';
        }
    }
}
