package model;

/**
 * Answer of the image server's vfly/ugatit route: code > 0 and the token of the styling job.
 */
public class MakeImageResponse {
    public int code;
    public String msg;
    public Data data;

    public static class Data {
        public String token;
    }
}
