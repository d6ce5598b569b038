package com.yy.bi.videoeditor.serviceimage;

/**
 * Answer of the image server's vfly/queryUgatit route: code > 0, and in data the styled image's
 * URL once it is made, or the make code that tells why it is not.
 */
public class ServerImageQueryResponse {
    public int code;
    public String msg;
    public Data data;

    public static class Data {
        public String result;
        public int makeCode;
    }
}
