package com.welronor.onering

import com.welronor.onering.core.domain.Account
import com.welronor.onering.core.domain.AccountId
import com.welronor.onering.core.domain.AccountIdType
import com.welronor.onering.core.logging.NoOpLogger
import com.welronor.onering.core.networking.credit.CreditAuthRemoteClient
import com.welronor.onering.core.networking.credit.CreditClientSettings
import com.welronor.onering.core.networking.domain.BearerToken
import stubs.server.StubServer
import java.net.HttpURLConnection
import java.nio.file.Path

/**
 * The stand-in server, started in-process on a free port with the seeded data, and clients of it.
 * Its tests run under Robolectric: outside it, kotlin's Random probes android.os.Build (android-all
 * is on the test class path), fails, and leaves that class broken for the Robolectric tests of the
 * same run.
 */
class StandIn : AutoCloseable {
    private val home = Path.of(System.getProperty("stub.home"))
    val server: StubServer =
        StubServer.start(0, home.resolve("data.json"), home.resolve("target/stub-keystore.p12"), "changeit")

    /** The library's own client, as a caller builds it, for the given access token. */
    fun client(token: String = TOKEN) = CreditAuthRemoteClient(
        NoOpLogger,
        CreditClientSettings(appId = "1001", correlationId = "onering-test", hostname = "localhost:${server.port()}"),
        BearerToken(token),
    )

    override fun close() = server.stop()

    companion object {
        init {
            allowPatch()
        }

        /**
         * Android's HttpURLConnection sends PATCH, the JDK's refuses it; the ktor Android engine runs
         * on the JDK's here, so its list of methods gets PATCH too.
         */
        private fun allowPatch() {
            HttpURLConnection.getFollowRedirects() // initialises the class, so its list is set
            val methods = HttpURLConnection::class.java.getDeclaredField("methods")
            val unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
            val unsafeClass = unsafe.javaClass
            val base = unsafeClass.getMethod("staticFieldBase", java.lang.reflect.Field::class.java).invoke(unsafe, methods)
            val offset = unsafeClass.getMethod("staticFieldOffset", java.lang.reflect.Field::class.java).invoke(unsafe, methods) as Long
            val current = unsafeClass.getMethod("getObject", Any::class.java, Long::class.javaPrimitiveType).invoke(unsafe, base, offset) as Array<*>
            if ("PATCH" !in current) {
                unsafeClass.getMethod("putObject", Any::class.java, Long::class.javaPrimitiveType, Any::class.java)
                    .invoke(unsafe, base, offset, (current.map { it as String } + "PATCH").toTypedArray())
            }
        }

        const val TOKEN = "onering-demo-token"
        val STORE_CARD = Account("RC-4417", "syfIdentifier")
        val STORE_CARD_ID = AccountId(STORE_CARD.id)
        val STORE_CARD_ID_TYPE = AccountIdType(STORE_CARD.idType)
        val CARE_CREDIT = Account("CC-7731", "ccUsername")
    }
}
