/*
 * Download state that carries its download set plus a progress value.
 */
package app.events

class DownloadProgress(override val downloads: SetDownloads, val progress: Float) : DownloadState(downloads)
