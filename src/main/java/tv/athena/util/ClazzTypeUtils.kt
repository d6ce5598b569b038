package tv.athena.util

import java.lang.reflect.GenericArrayType
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.lang.reflect.WildcardType

/**
 * Reflection helpers for the HTTP service's API interfaces and their generic return types.
 */
object ClazzTypeUtils {

    @JvmStatic
    fun validateServiceInterface(service: Class<*>) {
        require(service.isInterface) { "API declarations must be interfaces." }
        require(service.interfaces.isEmpty()) { "API interfaces must not extend other interfaces." }
    }

    /** The type argument of a return type such as IRequest<Foo> or Deferred<Foo>: Foo. */
    @JvmStatic
    fun getCallResponseType(returnType: Type): Type {
        require(returnType is ParameterizedType) { "Return type must be parameterized as Call<Foo>" }
        return getParameterUpperBound(0, returnType)
    }

    @JvmStatic
    fun getRawType(type: Type): Class<*> = when (type) {
        is Class<*> -> type
        is ParameterizedType -> type.rawType as Class<*>
        is GenericArrayType -> java.lang.reflect.Array.newInstance(getRawType(type.genericComponentType), 0).javaClass
        is TypeVariable<*> -> Any::class.java
        is WildcardType -> getRawType(type.upperBounds[0])
        else -> throw IllegalArgumentException("Unexpected type $type")
    }

    /** The generic form of [supertype] as [contextRawType] (the raw class of [context]) declares it. */
    @JvmStatic
    fun getSupertype(context: Type, contextRawType: Class<*>, supertype: Class<*>): Type {
        if (supertype == contextRawType) return context
        for (candidate in contextRawType.genericInterfaces + listOfNotNull(contextRawType.genericSuperclass)) {
            val raw = getRawType(candidate)
            if (supertype.isAssignableFrom(raw)) return getSupertype(candidate, raw, supertype)
        }
        return supertype
    }

    @JvmStatic
    fun getParameterUpperBound(index: Int, type: ParameterizedType): Type {
        val types = type.actualTypeArguments
        require(index in types.indices) { "Index $index not in range [0,${types.size}) for $type" }
        val paramType = types[index]
        return if (paramType is WildcardType) paramType.upperBounds[0] else paramType
    }
}
