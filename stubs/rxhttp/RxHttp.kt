// Replacement: a small working version of RxHttp (no registry serves it), built on OkHttp, Gson
// and RxJava3. Covers only what the app calls.
package rxhttp

import android.util.Log
import com.module.lemlin.rxhttp.baseUrl
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Response
import rxhttp.wrapper.exception.HttpStatusCodeException
import rxhttp.wrapper.param.Param
import rxhttp.wrapper.parse.Parser
import rxhttp.wrapper.utils.Converter
import java.io.File

class RxHttp private constructor(private val param: Param) {

    fun add(key: String, value: Any?): RxHttp = apply { param.add(key, value) }

    fun addAll(map: Map<String, *>): RxHttp = apply { map.forEach { (k, v) -> param.add(k, v) } }

    fun addHeader(key: String, value: String): RxHttp = apply { param.addHeader(key, value) }

    /** The JSON body parsed into [type]; a non-2xx answer fails with HttpStatusCodeException. */
    fun <T : Any> asClass(type: Class<T>): Observable<T> = observe { Converter.convert<T>(it, type) }

    /** Saves the body to [path] and emits the path. */
    fun asDownload(path: String): Observable<String> = observe { response ->
        if (!response.isSuccessful) throw HttpStatusCodeException(response)
        val file = File(path).apply { parentFile?.mkdirs() }
        response.body!!.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } }
        path
    }

    private fun <T : Any> observe(parse: (Response) -> T): Observable<T> =
        Observable.fromCallable { execute().use(parse) }.subscribeOn(Schedulers.io())

    internal fun execute(): Response {
        val request = (onParamAssembly?.invoke(param) ?: param).buildRequest(
            System.getProperty("rxhttp.baseUrl") ?: baseUrl
        )
        // Logs only the method, url and status code; RxHttp's own debug mode also logs headers and
        // bodies.
        if (debug) Log.d("RxHttp", "${request.method} ${request.url}")
        val response = client.newCall(request).execute()
        if (debug) Log.d("RxHttp", "${response.code} ${request.url}")
        return response
    }

    companion object {
        private var client = OkHttpClient()
        private var debug = false
        private var onParamAssembly: ((Param) -> Param)? = null

        /** Requests are sent through [okHttpClient] from now on. */
        @JvmStatic
        fun init(okHttpClient: OkHttpClient) {
            client = okHttpClient
        }

        @JvmStatic
        fun setDebug(debug: Boolean) {
            this.debug = debug
        }

        /** Applied to every request's Param just before it goes out. */
        @JvmStatic
        fun setOnParamAssembly(assembly: (Param) -> Param) {
            onParamAssembly = assembly
        }

        @JvmStatic
        fun get(url: String) = RxHttp(Param(url, false))

        @JvmStatic
        fun postForm(url: String) = RxHttp(Param(url, true))
    }
}

class AwaitParser<T>(private val rxHttp: RxHttp, private val parser: Parser<T>) {
    suspend fun await(): T = withContext(Dispatchers.IO) { rxHttp.execute().use { parser.onParse(it) } }
}

fun <T> RxHttp.toParser(parser: Parser<T>): AwaitParser<T> = AwaitParser(this, parser)
