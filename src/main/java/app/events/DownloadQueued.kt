/*
 * Download state for a queued download set; it adds no other data.
 */
package app.events

class DownloadQueued(override val downloads: SetDownloads) : DownloadState(downloads)
