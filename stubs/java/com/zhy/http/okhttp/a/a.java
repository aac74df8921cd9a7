// Stand-in for okhttputils' result callback (obfuscated com.zhy.http.okhttp.a.a, not served): the
// app subclasses it anonymously with the type it expects; `type` is that type argument, so the
// code that makes the request can parse the response body into it (e.g. with Gson; String means
// the raw body).
package com.zhy.http.okhttp.a;

import com.squareup.okhttp.Request;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class a<T> {

    /** The type argument T of the subclass (Object when it gives none). */
    public final Type type;

    public a() {
        type = typeArgument(getClass());
    }

    private static Type typeArgument(Class<?> subclass) {
        Class<?> c = subclass;
        while (c != null && c.getSuperclass() != a.class) {
            c = c.getSuperclass();
        }
        if (c == null) {
            return Object.class;
        }
        Type superclass = c.getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            return ((ParameterizedType) superclass).getActualTypeArguments()[0];
        }
        return Object.class;
    }

    /** The request failed (no response, a bad status, or a body that could not be read). */
    public abstract void a(Request request, Exception e);

    /** The response, parsed into T. */
    public abstract void a(T response);
}
