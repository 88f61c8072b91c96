/*
 * Converts between JSON strings and objects with its own Gson instance, and reads raw resource
 * files into strings.
 */
package app.auth

import android.content.Context
import android.content.res.Resources
import android.util.Log
import com.google.gson.Gson
import java.io.IOException
import java.io.InputStream

object JsonUtil {
    private val gson = Gson()

    /**
     * Lets Gson's exception propagate on malformed input; fromJsonOrNull is the variant that logs
     * and returns null instead.
     */
    fun<T> fromJson(str: String, type: Class<T>): T = gson.fromJson(str, type)

    fun<T> fromJsonOrNull(str: String, type: Class<T>): T? {
        return try {
            gson.fromJson(str, type)
        } catch (e: Exception) {
            Log.e("JsonUtil", "Failed to convert $str from json into $type", e)
            return null
        }
    }

    /**
     * Returns an empty string when the resource id does not exist or reading fails.
     */
    fun readRawResource(context: Context, resourceId: Int): String {
        var json: String = ""
        try {
            val inputStream = context.resources.openRawResource(resourceId)
            json = readStream(inputStream)
        } catch (e: Resources.NotFoundException) {
        }
        return json
    }


    fun toJson(src: Any): String = gson.toJson(src)

    /**
     * Sizes the buffer from available(), does a single read and decodes the bytes as UTF-8; an
     * IOException leaves the result empty.
     */
    private fun readStream(inputStream: InputStream): String {
        var json: String = ""
        try {
            val size: Int = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer, 0, size)
            json = String(buffer, Charsets.UTF_8)
        } catch (e: IOException) {
        }
        return json
    }
}
