/*
 * Empty generic marker types: holders for triples, one- and two-argument functions, predicates
 * that fix the result type to Boolean, and a plain marker.
 */
package com.zalsaza.toolbox.common;

public class Functions {

    public static class Triple2<A, B, C> {

    }

    public interface BiFunction<R, A, B> {

    }

    public interface Function<R, A> {

    }

    public static abstract class BinaryPredicate<A> implements BiFunction<Boolean, A, A> {

    }

    public static abstract class Predicate<A> implements Function<Boolean, A> {

    }

    public static class EmptyMarker {

    }

}
