// Replacement: RxHttp's parsers (see stubs/rxhttp/RxHttp.kt).
package rxhttp.wrapper.parse

import okhttp3.Response
import rxhttp.wrapper.utils.Converter
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

interface Parser<T> {
    @Throws(IOException::class)
    fun onParse(response: Response): T
}

abstract class AbstractParser<T> : Parser<T> {
    protected val mType: Type

    /** The type is read from the subclass's type argument, e.g. `object : SimpleParser<X>() {}`. */
    protected constructor() {
        mType = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
    }

    constructor(type: Type) {
        mType = type
    }
}

open class SimpleParser<T> : AbstractParser<T> {
    protected constructor() : super()
    constructor(type: Type) : super(type)

    override fun onParse(response: Response): T = Converter.convert(response, mType)
}
