/*
 * Download state that passes null to DownloadState, with no download data.
 */
package app.events

class PictureSetStateUnknown : DownloadState(null)
