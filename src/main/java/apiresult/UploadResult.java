package apiresult;

/**
 * Answer of the AI server's fUpload: code 0 and the URL of the stored file.
 */
public class UploadResult {
    public int code;
    public String msg;
    public Data data;

    public boolean isSuccess() {
        return code == 0;
    }

    public static class Data {
        public String url;
    }
}
