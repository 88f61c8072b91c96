package app.ui.eventimage

internal enum class MapGestureMode {
    DISABLED, PAN, SWIPE_GESTURES;

    companion object {
        /**
         * Picks PAN when supportsPan() is true, else SWIPE_GESTURES; DISABLED is never chosen
         * here.
         */
        val default: (DeviceCode) -> MapGestureMode = { code ->
            if (code.supportsPan()) PAN
            else SWIPE_GESTURES
        }
    }
}
