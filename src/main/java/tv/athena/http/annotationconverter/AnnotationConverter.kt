/*
 * Maps the reflective annotations of a service method and its parameters onto a RequestBuilder.
 * parseMethodAnnotation sets the HTTP verb and the relative URL. That URL is a base URL looked up
 * by the annotation's mapping key, optionally rewritten to https, plus the annotation's path.
 * parseParameAnnotation then walks each parameter's annotations and adds the argument as a URL,
 * header, form or query value, multipart part or body. Declared parameter types are checked
 * against the annotation first, and a mismatch throws IllegalArgumentException through
 * parameterError, while an unknown parameter annotation is only logged.
 */
package tv.athena.http.annotationconverter

import android.util.Log

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

import tv.athena.http.RequestBuilder
import tv.athena.http.api.IMultipartBody
import tv.athena.http.api.annotations.Body
import tv.athena.http.api.annotations.DELETE
import tv.athena.http.api.annotations.Field
import tv.athena.http.api.annotations.FieldMap
import tv.athena.http.api.annotations.Get
import tv.athena.http.api.annotations.GetParam
import tv.athena.http.api.annotations.GetParamMap
import tv.athena.http.api.annotations.Header
import tv.athena.http.api.annotations.HeaderMap
import tv.athena.http.api.annotations.PUT
import tv.athena.http.api.annotations.Part
import tv.athena.http.api.annotations.PartList
import tv.athena.http.api.annotations.Post
import tv.athena.http.api.annotations.PostParam
import tv.athena.http.api.annotations.PostParamMap
import tv.athena.http.api.annotations.Query
import tv.athena.http.api.annotations.QueryMap
import tv.athena.http.api.annotations.Url
import tv.athena.util.ClazzTypeUtils

/**
 * <p> annotation converter
 *
 */
internal object AnnotationConverter {

    private var HTTP = "http:"

    private var HTTPS = "https:"

    private fun convertToHttps(url: String, useHttps: Boolean): String {
        return if (url.startsWith(HTTPS)) {
            url
        } else {
            if (useHttps) {
                HTTP.toRegex().replace(url, HTTPS)
            } else {
                url
            }
        }
    }

    private fun methodError(message: String, vararg args: Any): RuntimeException {
        return methodError(null, message, *args)
    }

    /**
     * Adds the literal suffix (parameter #) to the message and returns an IllegalArgumentException
     * with no cause.
     */
    private fun parameterError(message: String, vararg args: Any): RuntimeException {
        return methodError(message + " (parameter #)", *args)
    }

    /**
     * Parse Annotation
     */
    fun <T> parseMethodAnnotation(request: RequestBuilder<T>, annotation: Annotation, map: Map<String, String>?, useHttps: Boolean) {
        val method: String
        var path = ""
        val key: String
        // Only Get, Post, PUT and DELETE supply a mapping key and a path. Any other annotation
        // still sets GET, with an empty key and an empty path.
        if (annotation is Get) {
            method = "GET"
            key = annotation.baseUrlMapping
            path = annotation.url
        } else if (annotation is Post) {
            method = "POST"
            key = annotation.baseUrlMapping
            path = annotation.url
        } else if (annotation is PUT) {
            method = "PUT"
            key = annotation.baseUrlMapping
            path = annotation.url
        } else if (annotation is DELETE) {
            method = "DELETE"
            key = annotation.baseUrlMapping
            path = annotation.url
        } else {
            method = "GET"
            key = ""
        }
        var baseUrl: String = map?.get(key) ?: ""
        baseUrl = convertToHttps(baseUrl, useHttps)
        request.setMethod(method).setRelativeUrl(baseUrl + path)
    }

    /**
     * Get method exception: RuntimeException
     */
    private fun methodError(cause: Throwable?, message: String, vararg args: Any): RuntimeException {
        // Placeholders in message are filled from args before it becomes the
        // IllegalArgumentException text, with cause attached.
        val detailMsg = String.format(message, *args)
        return IllegalArgumentException(detailMsg, cause)
    }

    /**
     * Parse parameter annotation
     */
    fun <T> parseParameAnnotation(request: RequestBuilder<T>, annotations: Array<Annotation>, type: Type, args: Any?) {
        // Annotations are handled in array order, each on its own, so a parameter with several
        // annotations adds to the request once per annotation.
        for (annotation in annotations) {
            parseParameAnnotation(request, annotation, type, args)
        }
    }

    /**
     * Parse parameter annotation
     */
    private fun <T> parseParameAnnotation(request: RequestBuilder<T>, annotation: Annotation, type: Type, args: Any?) {
        val arg = args as? Any
        // c is the raw class of the declared parameter type and drives the type checks, while arg
        // is the runtime value and may be null.
        val c = ClazzTypeUtils.getRawType(type)
        if (annotation is Url) {
            if (c != String::class.java) {
                throw parameterError("@Url  must be of type String: $c")
            }
            // A null argument is stored as the text null, because toString on a null Any? returns
            // that.
            request.mGotUrl = arg.toString()

        } else if (annotation is Header) {
            if (c != String::class.java) {
                throw parameterError("@Header  must be of type String: $c")
            }
            val key = annotation.key
            request.addHeader(key, arg as String)

        } else if (annotation is HeaderMap) {
            validateParameType(c, type)
            // The map is passed on through an unchecked cast; its key and value types were checked
            // on the declared type just above.
            request.addHeaders(arg as Map<String, String>)

        } else if (annotation is PostParam) {
            // PostParam and Field share this path, as do GetParam and Query; the value sent is the
            // argument's toString.
            request.addPostParam(annotation.key, arg.toString())

        } else if (annotation is PostParamMap) {
            validateParameType(c, type)
            request.addPostParams(arg as Map<String, String>)

        } else if (annotation is GetParam) {
            request.addGetParam(annotation.key, arg.toString())

        } else if (annotation is GetParamMap) {
            validateParameType(c, type)
            request.addGetParams(arg as Map<String, String>)

        } else if (annotation is Part) {
            // The multipart type is set before the check, so it stays changed even when the check
            // throws. The check looks at the runtime argument rather than the declared type.
            request.setMultiPartType(annotation.multipartType)
            if (arg !is IMultipartBody) {
                throw parameterError("@Part  must be of type MultipartBody: $c")
            }
            request.addMultipartBody(arg)
        } else if (annotation is PartList) {
            request.setMultiPartType(annotation.multipartType)
            // Unlike Part, PartList checks the declared type. It must be a List whose resolved
            // List supertype has a first type argument with an upper bound that is an
            // IMultipartBody, so a raw List without a type argument throws.
            if (!List::class.java.isAssignableFrom(c)) {
                throw parameterError("List parameter type must be List")
            }
            val supertype = ClazzTypeUtils.getSupertype(type, c!!, List::class.java)
            val listType = supertype as? ParameterizedType
                    ?: throw parameterError("List must include generic types (e.g., List<IMultipartBody>)")
            val item = ClazzTypeUtils.getParameterUpperBound(0, listType)
            if (!IMultipartBody::class.java.isAssignableFrom(ClazzTypeUtils.getRawType(item))) {
                throw parameterError("PartList   must be of type IMultipageBody -> Type $item")
            }
            request.addMultipartBodys(arg as List<IMultipartBody>)
        } else if (annotation is Field) {
            request.addPostParam(annotation.key, arg.toString())
        } else if (annotation is FieldMap) {
            validateParameType(c, type)
            request.addPostParams(arg as Map<String, String>)
        } else if (annotation is Query) {
            request.addGetParam(annotation.key, arg.toString())
        } else if (annotation is QueryMap) {
            validateParameType(c, type)
            request.addGetParams(arg as Map<String, String>)
        } else if (annotation is Body) {
            // A null body is skipped, leaving any body set earlier in place.
            if (arg != null) {
                request.setBody(arg)
            }
        } else {
            // Unrecognised annotations are logged and skipped rather than throwing.
            Log.e("HttpService:", "else ----------------------->annotation:" + annotation.javaClass.name)
        }
    }

    /**
     * Used by every map annotation. The declared type must be a Map, its Map supertype must carry
     * type arguments, and both key and value must be exactly String. Map<String, String> passes,
     * while Map<String, Int> or a raw Map throws.
     */
    private fun validateParameType(c: Class<*>?, type: Type) {
        if (!Map::class.java.isAssignableFrom(c)) {
            throw parameterError("Map parameter type must be Map")
        }
        val mapType = ClazzTypeUtils.getSupertype(type, c!!, Map::class.java) as? ParameterizedType
                ?: throw parameterError("Map must include generic types (e.g., Map<String, String>)")
        val keyType = ClazzTypeUtils.getParameterUpperBound(0, mapType)
        val valueType = ClazzTypeUtils.getParameterUpperBound(1, mapType)
        if (String::class.java != keyType || String::class.java != valueType) {
            throw parameterError("Map keys or values must be of type String -> keyType:$keyType ,valueType $valueType")
        }

    }

}
