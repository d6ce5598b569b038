/*
 * Holds one item's name, type and source strings, a per-instance extras Bundle and a createdAt
 * string fixed at construction, with equality and hashing over all five fields.
 */
package ObriLix;

import android.os.Bundle;
import android.os.SystemClock;

import java.util.Objects;

public class ItemRecord 
{

    /**
     * Shared record built with a fixed createdAt and the other fields left null, unlike records
     * stamped by the no-argument constructor.
     */
    public static final ItemRecord ADD_ITEM = new ItemRecord("---add---");
    public final String createdAt;
    public final Bundle extras = new Bundle();
    public String name;
    public String type;
    public String source;


    public ItemRecord() {
        // Stamps the milliseconds since boot as decimal text, so records made in the same
        // millisecond share a createdAt.
        this.createdAt = String.valueOf(SystemClock.elapsedRealtime());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        ItemRecord item = (ItemRecord) obj;
        return Objects.equals(this.createdAt, item.createdAt)
                && Objects.equals(this.extras, item.extras)
                && Objects.equals(this.name, item.name)
                && Objects.equals(this.type, item.type)
                && Objects.equals(this.source, item.source);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, so changing name, type, source or extras after
        // adding a record to a hash set or map changes its hash.
        return Objects.hash(createdAt, extras, name, type, source);
    }

    public ItemRecord(String createdAt) {
        this.createdAt = createdAt;
    }
}
