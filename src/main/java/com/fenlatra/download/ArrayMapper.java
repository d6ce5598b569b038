/*
 * RxJava mapper that ignores its input and returns the three string fields, in order, as a new
 * array.
 */
package com.fenlatra.download;

import io.reactivex.functions.Function;

class ArrayMapper implements Function<Object, Object[]> {
    public String first;
    public String second;
    public String third;

    @Override
    public Object[] apply(Object result) throws Exception {
        return new Object[]{first, second, third};
    }
}
