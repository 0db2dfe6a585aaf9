/*
 * An RxHttp parser that reads the body as a ResponseParse envelope around the requested type. It
 * returns the data only when the server code is 200 and the data is present, and for lists
 * non-empty. Otherwise it throws a ParseException with a string code.
 */
package com.module.lemlin.rxhttp

import java.io.IOException
import java.lang.reflect.Type

import okhttp3.Response

import rxhttp.wrapper.entity.ParameterizedTypeImpl
import rxhttp.wrapper.exception.ParseException
import rxhttp.wrapper.parse.AbstractParser
import rxhttp.wrapper.utils.Converter

open class HttpServiceParse<T> : AbstractParser<T> {
    protected constructor() : super()
    constructor(type: Type) : super(type)

    @Throws(IOException::class)
    override fun onParse(response: Response): T {
        // mType fills the envelope's type argument, so a request for List<X> is read as
        // ResponseParse<List<X>>.
        val parse: ResponseParse<T> = Converter.convert<ResponseParse<T>>(
            response,
            ParameterizedTypeImpl[ResponseParse::class.java, mType]
        )
        val data: T? = parse.data
        if (parse.code != 200) {
            throw ParseException(parse.code.toString(), parse.msg, response)
        } else if (data == null) {
            // The codes 10000 for null data and 20000 for an empty list become the Ints 10000 and
            // 20000 through getCode.
            throw ParseException("10000", parse.msg, response)
        } else if (data is List<*> && data.size == 0) {
            throw ParseException("20000", parse.msg, response)
        }
        return data
    }
}
