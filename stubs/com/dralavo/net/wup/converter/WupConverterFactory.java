package com.dralavo.net.wup.converter;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Stand-in for the WUP library's Retrofit converter. The real one packs the request struct into
 * the WUP binary packet of the named servant and function; this one sends the same call as plain
 * JSON {"servant", "function", "req"} and reads the response struct from JSON, which the local
 * server answers.
 */
public final class WupConverterFactory extends Converter.Factory {

    private final Gson gson = new Gson();

    public static WupConverterFactory create() {
        return new WupConverterFactory();
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        WupServant servant = null;
        WupFunction function = null;
        for (Annotation a : methodAnnotations) {
            if (a instanceof WupServant) {
                servant = (WupServant) a;
            } else if (a instanceof WupFunction) {
                function = (WupFunction) a;
            }
        }
        if (servant == null || function == null) {
            return null;
        }
        final String servantName = servant.value();
        final String functionName = function.value();
        return value -> {
            JsonObject call = new JsonObject();
            call.addProperty("servant", servantName);
            call.addProperty("function", functionName);
            call.add("req", gson.toJsonTree(value));
            return RequestBody.create(MediaType.parse("application/json;charset=utf-8"), gson.toJson(call));
        };
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (!(type instanceof Class) || !((Class<?>) type).getName().startsWith("com.dralavo.common.ZCOMM.")) {
            return null;
        }
        return body -> {
            try {
                return gson.fromJson(body.charStream(), type);
            } finally {
                body.close();
            }
        };
    }
}
