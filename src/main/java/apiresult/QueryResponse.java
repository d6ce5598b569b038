package apiresult;

import java.util.List;

/**
 * Answer of ai/query: the job's state (0 running, 1 finished), the seconds to wait before the
 * next query while it runs, and the result params once it is finished.
 */
public class QueryResponse {
    public int code;
    public String msg;
    public Data data;

    public boolean isSuccess() {
        return code == 0;
    }

    public boolean isFinished() {
        return data != null && data.status == 1;
    }

    public int nextRequestTime() {
        return data != null ? data.nextRequestTime : 0;
    }

    public static class Data {
        public int status;
        public int nextRequestTime;
        public Result result;
    }

    public static class Result {
        public List<ResultParam> params;
    }

    public static class ResultParam {
        public String name;
        public String value;
        public int makeCode;

        public boolean isSuccess() {
            return makeCode == 0;
        }
    }
}
