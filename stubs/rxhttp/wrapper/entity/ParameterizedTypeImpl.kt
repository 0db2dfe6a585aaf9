// Replacement: RxHttp's ParameterizedType builder (see stubs/rxhttp/RxHttp.kt).
package rxhttp.wrapper.entity

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class ParameterizedTypeImpl(private val raw: Type, private val args: Array<out Type>) : ParameterizedType {
    override fun getRawType(): Type = raw
    override fun getOwnerType(): Type? = null
    override fun getActualTypeArguments(): Array<Type> = arrayOf(*args)

    companion object {
        /** `ParameterizedTypeImpl[Raw::class.java, arg]` is Raw<arg>. */
        @JvmStatic
        operator fun get(rawType: Type, vararg actualTypeArguments: Type) =
            ParameterizedTypeImpl(rawType, actualTypeArguments)
    }
}
