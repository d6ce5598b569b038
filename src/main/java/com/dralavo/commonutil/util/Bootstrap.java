/*
 * Constructs one throwaway instance of itself when the class is first initialized.
 */
package com.dralavo.commonutil.util;

public class Bootstrap {
    // 类加载时创建一个实例
    static {
        new Bootstrap();
    }
}
