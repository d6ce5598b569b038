/*
 * Holds exactly one of two values, Left or Right; either() runs the function matching the case,
 * and isLeft/isRight test which case it is.
 */
package tv.athena.util

// 封装多种返回值类型
sealed class Either<out L,   out R> {
    // Left或Right的标识必须为data
    data class  Left<out L>(val a: L): Either<L, Nothing>()
    data class Right<out R>(val b: R):Either<Nothing, R>()

    /**
     * Returns whatever the chosen function returns, typed as Any, so callers must cast the result.
     */
    fun either(fnL: (L) -> Any, fnR: (R) -> Any):Any{
        return when(this){
            is Left -> fnL(a)
            is Right -> fnR(b)
        }
    }

    fun isLeft():Boolean{
        return this is Left
    }

    fun isRight():Boolean{
        return this is Right
    }

    fun <L> left(a: L) = Left(a)

    fun <R> right(b: R) = Right(b)

}
