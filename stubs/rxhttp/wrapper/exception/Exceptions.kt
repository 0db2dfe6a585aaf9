// Replacement: RxHttp's exceptions (see stubs/rxhttp/RxHttp.kt).
package rxhttp.wrapper.exception

import okhttp3.Response
import java.io.IOException

/** A parsed answer that the app refuses; [errorCode] is the app's code. */
class ParseException(val errorCode: String, message: String?, val response: Response?) : IOException(message)

/** A non-2xx HTTP answer; [statusCode] is the HTTP code as text. */
class HttpStatusCodeException(response: Response) : IOException("${response.code} ${response.message}") {
    val statusCode: String = response.code.toString()
}
