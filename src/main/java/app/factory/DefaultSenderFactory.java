/*
 * Supplies a single DefaultSender, created with no arguments on the first create call and reused
 * afterwards; the StatsConfig argument is never read.
 */
package app.factory;

import app.message.DefaultSender;
import app.provider.InstanceFactory;
import app.provider.StatsConfig;

public class DefaultSenderFactory implements InstanceFactory<DefaultSender> {
    public com.yy.hiidostatis.message.sender.b_2 cachedDefaultSender;

    @Override
    public DefaultSender create(StatsConfig s) {
        // The lock is taken only while the field is still null, and the field is checked again
        // inside it.
        if (cachedDefaultSender == null) {
            synchronized (this) {
                if (cachedDefaultSender == null) {
                    cachedDefaultSender = new com.yy.hiidostatis.message.sender.b_2();
                }
            }
        }
        return cachedDefaultSender;
    }
}
