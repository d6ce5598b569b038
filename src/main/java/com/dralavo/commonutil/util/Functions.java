package com.dralavo.commonutil.util;

/**
 * functional 函数回调
 */
public class Functions {

    /**
     * 简单执行回调
     */
    public interface Runnable {

    }

    /**
     *
     * @param <T1>
     */
    public interface Handler2<T1> {

    }

    /**
     * Like every interface in this class, this one declares no methods, so it cannot be the target
     * of a lambda or method reference.
     */
    public interface BiConsumer<T1, T2> {

    }

    public interface Task2 {

    }

    /**
     * 消耗接口，只支持一个参数
     * @param <T1>
     */
    public interface Consumer<T1> {

    }

    /**
     * 消耗接口，支持三个参数
     * @param <T1>
     * @param <T2>
     * @param <T3>
     */
    public interface Consumer3<T1, T2, T3> {

    }

    /**
     * 提供者
     * @param <R>
     */
    public interface Provider<R> {

    }

    /**
     * 供给，没有参数，只有返回值
     * @param <R>
     */
    public interface Supplier2<R> {

    }

    /**
     * 映射接口，一个入参，一个返回值
     * @param <T1>
     * @param <R>
     */
    public interface Converter2<T1, R> {

    }

    /**
     * 映射接口，一个入参，一个返回值
     * @param <T1>
     * @param <R>
     */
    public interface Mapper<T1, R> {

    }


    /**
     * 映射接口，两个入参，一个返回值
     * @param <T1>
     * @param <T2>
     * @param <R>
     */
    public interface Function2Result<T1, T2, R> {

    }

    public interface Function3Result<T1, T2, T3, R> {

    }
}
