/*
 * Mutable holder for a named payload: a byte array, a name, a label and an integer kind, where
 * kind 1 alone makes isEnabled return true.
 */
package app.packet;

public class Packet {
    public byte[] data;
    public String name;
    public String label;
    public int kind;

    public Packet(String name, int kind, String label, byte[] data, int fixLabel) {
        this.name = name;
        this.label = label;
        this.data = data;
        this.kind = kind;
    }

    public void setMode(int mode) {
    }

    public byte[] getData() {
        return data;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Any kind other than 1, including 0 or a negative value, counts as disabled.
     */
    public boolean isEnabled() {
        return kind == 1;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
