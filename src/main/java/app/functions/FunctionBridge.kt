package app.functions

import kotlin.jvm.internal.FunctionBase

/**
 * Joins Function<R> with FunctionBase<R> under one type and adds no members.
 */
interface FunctionBridge<out R> : Function<R>, FunctionBase<R>
