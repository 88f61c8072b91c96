// Stand-in for Firebase Remote Config (not served here / cannot run under Robolectric): only the members the app calls.
package com.google.firebase.remoteconfig

import android.content.res.XmlResourceParser
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

/** No network: values are only the in-app defaults; a fetch never brings anything new. */
class FirebaseRemoteConfig private constructor(private val app: FirebaseApp) {

    @Volatile
    private var defaults: Map<String, String> = emptyMap()

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> = Tasks.forResult(null)

    /** Reads a <defaultsMap><entry><key/><value/></entry>...</defaultsMap> XML resource. */
    fun setDefaultsAsync(resourceId: Int): Task<Void> =
        try {
            defaults = readDefaults(app.context.resources.getXml(resourceId))
            Tasks.forResult(null)
        } catch (e: XmlPullParserException) {
            Tasks.forException(e)
        } catch (e: IOException) {
            Tasks.forException(e)
        }

    /** Completes successfully with false: nothing new was activated. */
    fun fetchAndActivate(): Task<Boolean> = Tasks.forResult(false)

    /** The default for key, or "" when there is none (as the real static default). */
    fun getString(key: String): String = defaults[key] ?: ""

    private fun readDefaults(parser: XmlResourceParser): Map<String, String> {
        val result = LinkedHashMap<String, String>()
        try {
            var key: String? = null
            var value: String? = null
            var event = parser.eventType
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    when (parser.name) {
                        "entry" -> { key = null; value = null }
                        "key" -> key = parser.nextText()
                        "value" -> value = parser.nextText()
                    }
                } else if (event == XmlPullParser.END_TAG && parser.name == "entry") {
                    val k = key
                    val v = value
                    if (k != null && v != null) result[k] = v
                }
                event = parser.next()
            }
        } finally {
            parser.close()
        }
        return result
    }

    companion object {
        private var instance: FirebaseRemoteConfig? = null

        /** One instance per default FirebaseApp (so each Robolectric Application starts empty). */
        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseRemoteConfig {
            val app = FirebaseApp.defaultApp()
            return instance?.takeIf { it.app === app }
                ?: FirebaseRemoteConfig(app).also { instance = it }
        }
    }
}
