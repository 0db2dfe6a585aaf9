/*
 * Builds the OkHttp setup used for HTTP calls and supplies two interceptors. client() returns a
 * builder with 30-second timeouts and TokenInterceptor already added, so callers can add more
 * interceptors before build(). TokenInterceptor sends each request unchanged and resends it with a
 * "token" header only when the first reply is 401. LoggingInterceptor logs the request body, then
 * the response headers and body, and times the round trip.
 */
package com.ixronia.hunt.api.subscribe

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPStaticUtils
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Response
import okio.Buffer
import java.util.Locale
import java.util.concurrent.TimeUnit

object HttpServiceFactory {
    /**
     * A builder is returned rather than a client so THApplication can append LoggingInterceptor.
     * Interceptors run in the order added, so a 401 retry passes through the logging interceptor
     * twice.
     */
    fun client(): OkHttpClient.Builder {
        return OkHttpClient.Builder()
            .writeTimeout(30L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .connectTimeout(30L, TimeUnit.SECONDS)
            .addInterceptor(TokenInterceptor())
    }

    class TokenInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            // The token is read before the first attempt, but it is only attached on the retry.
            val token = SPStaticUtils.getString("token")
            val request = chain.request().newBuilder().build()
            val response = chain.proceed(request)
            //如果提醒未登录，则自动带token取请求
            if (response.code == 401) {
                // The 401 response is closed before the second proceed, and the retry's result
                // is returned whatever its code.
                response.close()
                return chain.proceed(
                    chain.request().newBuilder()
                        .addHeader("token", token)
                        .build()
                )
            }
            return response
        }
    }

    /**
     * 拦截器没实现请求关于缓存问题的设置，不支持缓存数据的返回
     * 不能用来代替CacheControl拦截器
     */
    class LoggingInterceptor : Interceptor {
        /**
         * Responses with this content type are treated as downloads, and their bodies are not
         * printed.
         */
        private val mediaType = "application/octet-stream".toMediaTypeOrNull()!!
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val t1 = System.nanoTime()//请求发起的时间

            val body = request.body
            val buffer = Buffer()
            // The body is copied into a local buffer so it can be logged as text. A request
            // without a body, such as a GET, logs an empty JSON part.
            body?.writeTo(buffer)
            val content = String.format(Locale.CHINA, "发送请求:%s%n请求JSON:%s", request.url, buffer.readUtf8())
            LogUtils.d(content)
            val response = chain.proceed(request)
            val t2 = System.nanoTime()//收到响应的时间
            // peekBody copies at most 1,048,576 bytes and leaves the original body unread, so the
            // caller can still consume it. Longer bodies are cut off in the log.
            val responseBody = response.peekBody(1024 * 1024.toLong())
            // The nanosecond difference divided by 1e6 gives milliseconds. For example, 2,500,000
            // ns is logged as 2.5ms.
            val content2 = String.format(Locale.CHINA, "接收响应:%s%n请求时间:%.1fms%n报文信息:%s返回JSON:%s",
                    response.request.url, (t2 - t1) / 1e6,
                    response.headers,
                    //文件下载不打印内容
                    if (responseBody.contentType() == mediaType) "This is the file download" else responseBody.string());
            LogUtils.d(content2)
            return response
        }
    }
}
