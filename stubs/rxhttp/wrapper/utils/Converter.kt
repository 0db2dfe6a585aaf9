// Replacement: RxHttp's body converter (see stubs/rxhttp/RxHttp.kt), using Gson.
package rxhttp.wrapper.utils

import com.google.gson.Gson
import okhttp3.Response
import rxhttp.wrapper.exception.HttpStatusCodeException
import java.lang.reflect.Type

object Converter {
    private val gson = Gson()

    /** Parses the JSON body into [type]; a non-2xx answer throws HttpStatusCodeException. */
    @JvmStatic
    fun <T> convert(response: Response, type: Type): T {
        if (!response.isSuccessful) throw HttpStatusCodeException(response)
        return gson.fromJson(response.body!!.string(), type)
    }
}
