// Stand-in for the OPPO (heytap msp) push SDK's data message (vendor SDK, not served): the
// content of one pass-through message.
package message;

public class DataMessage {
    private final String content;

    public DataMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
