package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.util.UUID

/**
 * Stand-in for Google's OAuth2 token endpoint, not rebuilt: it swaps the auth code of an account
 * added with [addAccount] for an access token that the comment server's replacement accepts.
 */
class GoogleServer : HttpHandler {
    private val accountsByCode = HashMap<String, String>()
    private val accountsByToken = HashMap<String, String>()

    @Synchronized
    fun addAccount(code: String, name: String) {
        accountsByCode[code] = name
    }

    @Synchronized
    fun accountOf(accessToken: String): String? = accountsByToken[accessToken]

    @Synchronized
    override fun handle(exchange: HttpExchange) {
        val form = exchange.params()
        // A code stays valid after exchange, unlike Google's single-use codes.
        val account = accountsByCode[form["code"]]
        if (exchange.requestURI.path != "/google/token" || form["grant_type"] != "authorization_code" || account == null) {
            exchange.reply(400, """{"error":"invalid_grant"}""")
            return
        }
        val token = UUID.randomUUID().toString()
        accountsByToken[token] = account
        exchange.reply(200, """{"access_token":"$token","token_type":"Bearer","expires_in":3600}""")
    }
}
