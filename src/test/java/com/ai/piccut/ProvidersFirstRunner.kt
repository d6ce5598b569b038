package com.ai.piccut

import java.lang.reflect.Method
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox

/**
 * Robolectric's runner with the step of Android's start that Robolectric leaves out by default: before the
 * Application's onCreate, each content provider of the manifest (of this process, by initOrder) is created,
 * given its ProviderInfo through attachInfo (which calls its onCreate) and registered under its authorities.
 * Robolectric 4.18.1 has that step (AndroidTestEnvironment.installContentProviders, on its parsed manifest)
 * behind a switch that its runner leaves off; this runner turns it on while the test's application is set up,
 * then off again, as the sandbox also serves classes under the plain runner.
 */
class ProvidersFirstRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val environment = (sandbox as AndroidSandbox).testEnvironment
        val installProviders = environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.java)
        installProviders(environment, true)
        try {
            super.beforeTest(sandbox, method, bootstrappedMethod)
        } finally {
            installProviders(environment, false)
        }
    }
}
