// Replacement: RxHttp's request parameters (see stubs/rxhttp/RxHttp.kt).
package rxhttp.wrapper.param

import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

class Param internal constructor(private val url: String, private val isPost: Boolean) {
    private val params = mutableListOf<Pair<String, String>>()
    private val headers = Headers.Builder()

    internal fun add(key: String, value: Any?) {
        params += key to (value?.toString() ?: "")
    }

    fun addHeader(key: String, value: String): Param = apply { headers.add(key, value) }

    /** A url starting with "/" goes to [domain]; GET sends params as query, POST as a form body. */
    internal fun buildRequest(domain: String): Request {
        // A url lacking a leading "/" gets no domain, so a relative one throws; RxHttp prefixes
        // any non-http url.
        val httpUrl = (if (url.startsWith("/")) domain.trimEnd('/') + url else url).toHttpUrl()
        val builder = Request.Builder().headers(headers.build())
        return if (isPost) {
            val form = FormBody.Builder().apply { params.forEach { add(it.first, it.second) } }.build()
            builder.url(httpUrl).post(form).build()
        } else {
            val query = httpUrl.newBuilder().apply { params.forEach { addQueryParameter(it.first, it.second) } }
            builder.url(query.build()).get().build()
        }
    }
}
