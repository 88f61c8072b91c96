package app.datastore

import android.content.Context
import java.io.File

/**
 * Returns a file in the app's default datastore dir.
 */
fun Context.getDataStoreFile(fileName: String): File {
    // Resolves against applicationContext, so any Context gives the same path, e.g.
    // filesDir/datastore/settings.pb.
    return File(applicationContext.filesDir, "datastore/$fileName")
}
