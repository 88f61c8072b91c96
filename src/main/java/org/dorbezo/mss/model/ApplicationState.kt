/*
 * Pairs each application status string with the string resource shown for it, and Unknown is the
 * fallback for unmatched statuses.
 */
package org.dorbezo.mss.model

import org.dorbezo.mss.R

enum class ApplicationState(val value: String, val stringRes: Int){
    New("NEW", R.string.feature_application_status_new),
    InProcess("IN_PROCESS", R.string.feature_application_status_in_process),
    Unknown("Unknown", R.string.feature_cloud_discovery_panels_state_unknown)
}
