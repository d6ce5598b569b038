package app.functions

import kotlin.jvm.internal.b0
import kotlin.v0

/**
 * Joins Function<R> with b0<R> under one type and adds no members.
 */
@v0
interface FunctionBridge<out R> : Function<R>, b0<R>
