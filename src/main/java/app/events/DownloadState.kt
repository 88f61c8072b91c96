/*
 * Sealed base for download states; subclasses can narrow downloads to non-null.
 */
package app.events

sealed class DownloadState(
    open val downloads: SetDownloads?
)
