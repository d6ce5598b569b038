/*
 * Lazily builds one ComposedSender per factory instance from a DefaultSender and a Sender, both
 * fetched through GlobalProvider with the caller's config, then returns that same object on every
 * later call.
 */
package app.factory;

import com.yy.hiidostatis.provider.GlobalProvider;

import app.message.ComposedSender;
import app.message.DefaultSender;
import app.message.Sender;
import app.provider.InstanceFactory;
import app.provider.StatsConfig;

public class ComposedSenderFactory implements InstanceFactory<ComposedSender> {
    public ComposedSender cachedComposed;

    @Override
    public ComposedSender create(StatsConfig s) {
        // The outer null test skips the lock once the object exists, and the inner test stops a
        // thread that waited on the lock from building a second one. Configs passed after the
        // first build are ignored.
        if (cachedComposed == null) {
            synchronized (this) {
                if (cachedComposed == null) {
                    DefaultSender defaultSender = GlobalProvider.instance.get(DefaultSender.class, s);
                    Sender sender = GlobalProvider.instance.get(Sender.class, s);

                    cachedComposed = new com.yy.hiidostatis.message.sender.c_2(defaultSender, sender);
                }
            }
        }
        return cachedComposed;
    }
}
