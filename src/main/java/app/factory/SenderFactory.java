/*
 * Hands out one Sender per factory, constructed on first use from the config's Context and
 * returned unchanged on every later call, whatever config is passed.
 */
package app.factory;

import app.message.Sender;
import app.provider.InstanceFactory;
import app.provider.StatsConfig;

public class SenderFactory implements InstanceFactory<Sender> {
    public Sender cachedSender;

    @Override
    public Sender create(StatsConfig s) {
        if (null == cachedSender) {
            synchronized (this) {
                if (null == cachedSender) {
                    cachedSender = new com.yy.hiidostatis.message.sender.a_2(s.getContext());
                }
            }
        }
        return cachedSender;
    }
}
