/*
 * Assembles Retrofit instances with lenient Gson parsing and RxJava3 return types. Each has its
 * own HTTP client with 10 second connect, read and write timeouts and a GeneralInterceptor bound
 * to the given service class.
 */
package app.network2

import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    private fun createOkHttpClient(apiClass: Class<*>): OkHttpClient {
        val builder = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
        builder.addInterceptor(GeneralInterceptor(apiClass))
        return builder.build()
    }

    fun createRetrofit(baseUrl: String, apiClass: Class<*>): Retrofit {
        // Retrofit needs baseUrl to end with a slash, which the ServerConfig URL builders append.
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(createOkHttpClient(apiClass))
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .build()
    }
}
