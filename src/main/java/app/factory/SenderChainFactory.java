/*
 * Builds the single SenderChain that joins persistent storage and the composed sender with an
 * ordered list of message processors. Construction happens once, under a double-checked lock on
 * the factory. The refresh check runs on every call and outside the lock, so a config reporting
 * needsRefresh is handed to the already cached chain.
 */
package app.factory;

import com.yy.hiidostatis.provider.GlobalProvider;

import java.util.ArrayList;
import java.util.List;

import app.message.ComposedSender;
import app.message.MessageProcessor;
import app.message.PersistentStorage;
import app.message.SenderChain;
import app.message.processor.BoundaryProcessor;
import app.message.processor.PrimaryProcessor;
import app.message.processor.SecondaryProcessor;
import app.provider.InstanceFactory;
import app.provider.StatsConfig;

public class SenderChainFactory implements InstanceFactory<SenderChain> {
    public com.yy.hiidostatis.message.sender.d_2 cachedChain;

    @Override
    public SenderChain create(StatsConfig s) {
        if (cachedChain == null) {
            synchronized (this) {
                if (cachedChain == null) {
                    PersistentStorage persistantStorage = GlobalProvider.instance.get(PersistentStorage.class, s);
                    ComposedSender composed = GlobalProvider.instance.get(ComposedSender.class, s);
                    PrimaryProcessor primary = new PrimaryProcessor();
                    SecondaryProcessor secondary = new SecondaryProcessor();
                    BoundaryProcessor boundary = new BoundaryProcessor();
                    // the boundary processor runs both first and last
                    List<MessageProcessor> funcs = new ArrayList<>();
                    // The same BoundaryProcessor object fills slots 0 and 3, so any state it holds
                    // is shared between both positions. The chain is given the processors in list
                    // order.
                    funcs.add(boundary);
                    funcs.add(primary);
                    funcs.add(secondary);
                    funcs.add(boundary);
                    cachedChain = new com.yy.hiidostatis.message.sender.d_2(persistantStorage, composed, funcs);
                }
            }
        }

        // This also runs on the call that has just built the chain, so a new chain created with a
        // refresh-flagged config receives the call as well.
        if (s.needsRefresh()) {
            cachedChain.c(s);
        }

        return cachedChain;
    }
}
