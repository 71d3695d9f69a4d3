/*
 * Returns its argument unchanged; decode is an identity function.
 */
package com.common;

/**
 * 代码中的文字是隐藏的, 这里原样返回
 */
public class StringDecoder {

    public static String decode(String text) {
        return text;
    }
}
