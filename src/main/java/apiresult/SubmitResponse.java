package apiresult;

/**
 * Answer of ai/submit: code 0 and the token of the new job.
 */
public class SubmitResponse {
    public int code;
    public String msg;
    public Data data;

    public boolean isSuccess() {
        return code == 0;
    }

    public static class Data {
        public String token;
    }
}
