/*
 * Walks a tree depth-first in pre-order, handing each node to the consumer before recursing into
 * the children the extractor returns. The recursion is as deep as the tree, and the extractor must
 * return a non-null Iterable, even for leaves.
 */
package com.fenvetro.toschart.fred.model;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

public class TreeVisitor<T> {
    private final T root;
    private final Function<T, Iterable<T>> childrenExtractor;

    public TreeVisitor(T root, Function<T, Iterable<T>> childrenExtractor) {
        this.root = Objects.requireNonNull(root);
        this.childrenExtractor = Objects.requireNonNull(childrenExtractor);
    }

    public void visit(Consumer<T> consumer) {
        visitNode(root, consumer);
    }

    private void visitNode(T node, Consumer<T> consumer) {
        consumer.accept(node);
        Iterable<T> children = childrenExtractor.apply(node);
        children.forEach(t -> visitNode(t, consumer));
    }
}
