/*
 * Orders path strings by the integer between the last slash and the first dot, so "a/3.png" sorts
 * before "a/12.png".
 */
package com.dralavo.venus;

import java.util.Comparator;

/**
 * DESC： 文件名比较器，剥离数字例如"1.png"中的 1
 */
class FileNameComparator implements Comparator<String> {
    @Override
    public int compare(String str1, String str2) {
        int k = str1.lastIndexOf("/") + 1;
        int g = str1.indexOf(".");
        String alpha = str1.substring(k, g);
        int m = str2.lastIndexOf("/") + 1;
        String alpha2 = str2.substring(m, str2.indexOf("."));
        // A non-numeric name throws NumberFormatException.
        int num = Integer.parseInt(alpha);
        int num2 = Integer.parseInt(alpha2);
        return num > num2 ? 1 : -1;
    }
}
