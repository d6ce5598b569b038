package model;

/**
 * Answer of the image server's index/uploadImg route: code > 0 and the URL of the stored image.
 */
public class MultipartUploadResponse {
    public int code;
    public String msg;
    public Data data;

    public static class Data {
        public String url;
    }
}
