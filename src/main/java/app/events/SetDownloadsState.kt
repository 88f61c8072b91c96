/*
 * Exposes a SetDownloads progress value as a DownloadState by overriding downloads.
 */
package app.events

class SetDownloadsState(override val downloads: SetDownloads) : DownloadState(downloads)
