/*
 * Folds the per-picture percentages of one picture set into a single DownloadState, choosing by
 * completeness, by EventsFragment.isRecent(now) and by whether any picture has received data.
 */
package org.dorbezo.mss.model

import app.events.DownloadProgress
import app.events.DownloadQueued
import app.events.DownloadState
import app.events.EventsFragment
import app.events.PictureSetStateUnknown
import app.events.SetDownloads
import app.events.SetDownloadsState
import com.google.gson.annotations.SerializedName

data class PictureSetDownloadInfo(
    @SerializedName("picture_set_uuid") val pictureSetUuid: String,
    @SerializedName("pictures") val pictures: List<PictureDownloadInfo>,
) {
    /**
     * Checks run in order: all pictures at 100 gives a queued full count. Otherwise a recent set
     * shows progress if any picture has data, or a zero count if none does. Otherwise finished
     * pictures give a queued partial count, and with none the state is unknown. A null percentage
     * counts as 0. For example, 100 and 50 on a recent set give DownloadProgress for 1 of 2 at
     * 0.75. For an empty list the average is NaN but is never used, since no picture has started.
     */
    fun toPictureSetState(now: Long): DownloadState {
        val receivedPictures = pictures.filter { it.receivedPercentage == 100 }
        val hasStartedDownloading = pictures.any { (it.receivedPercentage ?: 0) > 0 }
        val totalProgress = pictures.map { (it.receivedPercentage?: 0) / 100f }.sum() / pictures.size
        return if (pictures.isNotEmpty() && receivedPictures.size == pictures.size) {
            DownloadQueued(SetDownloads(pictures.size, pictures.size))
        } else if (EventsFragment.isRecent(now)) {
            if (hasStartedDownloading) {
                DownloadProgress(SetDownloads(receivedPictures.size, pictures.size), totalProgress)
            } else {
                SetDownloadsState(SetDownloads(0, pictures.size))
            }
        } else if (receivedPictures.isNotEmpty()) {
            DownloadQueued(SetDownloads(receivedPictures.size, pictures.size))
        } else {
            PictureSetStateUnknown()
        }
    }
}
