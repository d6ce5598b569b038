/*
 * Models JVM member signatures as a name plus a descriptor. The method variant joins name and desc
 * directly and the field variant joins them with a colon. Both variants compare and hash by name
 * and desc only, and toString returns the joined descriptor.
 */
package app.signature

abstract class MemberSignature {

    abstract fun getName(): String
    abstract fun getDesc(): String
    abstract fun getDescriptor(): String

    /**
     * Final so both variants print their descriptor, e.g. "foo(I)V" for a method and "count:I" for
     * a field.
     */
    final override fun toString(): String  = getDescriptor()

    /**
     * Represents a method or constructor signature (a pair of JVM method name and JVM method desc)
     */
    class MethodSignature(private val name: String,private val desc: String ) : MemberSignature() {



        override fun getName(): String
                = name

        override fun getDesc(): String
                = desc

        override fun getDescriptor(): String
                = name + desc

        override fun equals(other: Any?): Boolean = when {
            this === other -> true
            // A FieldSignature is never equal to a MethodSignature with the same name and desc,
            // because each class's equals checks for its own type.
            other !is MethodSignature -> false
            else -> getName() == (other).getName() && getDesc() == (other).getDesc()
        }

        override fun hashCode(): Int = 31 * getName().hashCode() + getDesc().hashCode()
    }

    /**
     * Represents a field signature (a pair of JVM field name and JVM field desc)
     */
    class FieldSignature(private val name: String,private val desc: String) : MemberSignature() {

        override fun getName(): String
                = name

        fun nameValue(): String
                = getName()

        override fun getDesc(): String
                = desc

        fun descValue(): String
                = getDesc()

        override fun getDescriptor(): String
                = getName() + ":" + getDesc()

        override fun equals(other: Any?): Boolean = when {
            this === other -> true
            other !is FieldSignature -> false
            else -> getName() == (other).getName() && getDesc() == (other).getDesc()
        }

        override fun hashCode(): Int = 31 * getName().hashCode() + getDesc().hashCode()
    }
}
