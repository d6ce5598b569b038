package app.factory

import app.message.SenderChain
import app.message.Storage
import app.provider.StatsConfig
import com.yy.hiidostatis.provider.GlobalProvider
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test

class FactoriesTest {
    @Test
    fun senderChainIsBuiltOnceAndStoragesOncePerKey() {
        val provider = GlobalProvider.instance
        val main = StatsConfig(null, "piccut", "main")
        assertSame(provider.get(SenderChain::class.java, main), provider.get(SenderChain::class.java, StatsConfig(null, "piccut", "push")))
        val storage = provider.get(Storage::class.java, main)
        assertSame(storage, provider.get(Storage::class.java, StatsConfig(null, "other", "main")))
        assertNotSame(storage, provider.get(Storage::class.java, StatsConfig(null, "piccut", "push")))
    }
}
