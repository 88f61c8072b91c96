/*
 * Shows a dialog with a map centered on a panic location and marked with an SOS pin. newInstance
 * sets the location, which onMapReady reads, so the dialog must be created through it. The
 * fragment finds the embedded MapView in onViewCreated, passes each lifecycle event on to it, and
 * releases it in onDestroyView. The dialog closes on the close image and whenever it is paused.
 */
package app.ui.eventimage

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import app.auth.viewBinding
import app.binding.MapViewBinding as DialogPanicLocationBinding
import com.google.android.gms.maps.model.BitmapDescriptorFactory as MarkerIcons
import com.google.android.gms.maps.model.MarkerOptions as MarkerSpec
import com.google.android.gms.maps.CameraUpdateFactory as CameraUpdates
import com.google.android.gms.maps.GoogleMap as MapController
import com.google.android.gms.maps.OnMapReadyCallback as MapReadyCallback
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import commondialogs.BaseDialogFragment
import org.dorbezo.mss.R
import org.dorbezo.mss.events.Location

internal class PanicLocationDialog : BaseDialogFragment(R.layout.dialog_panic_location), MapReadyCallback {
  private var mapView: MapView? = null

  private val binding by viewBinding(DialogPanicLocationBinding::bind)

  private lateinit var location: Location

  override fun onDestroyView() {
    // The view is destroyed before the reference is cleared, so later lifecycle calls on the null
    // reference do nothing.
    mapView?.onDestroy()
    mapView = null
    super.onDestroyView()
  }

  override fun onPause() {
    mapView?.onPause()
    // The dialog closes whenever it is paused, for example when the app goes to the background.
    dismiss()
    super.onPause()
  }

  override fun onStart() {
    super.onStart()
    mapView?.onStart()
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    mapView?.onSaveInstanceState(outState)
  }

  override fun onResume() {
    super.onResume()
    mapView?.onResume()
    val dialog = dialog
    val window = dialog?.window
    val params = window?.attributes
    // FLAG_DIM_BEHIND is added to the existing flags, but with a dim amount of zero the content
    // behind stays undimmed. If the window has no attributes, the flag alone is used.
    params?.dimAmount = 0.0f
    params?.flags = params?.flags?.or(WindowManager.LayoutParams.FLAG_DIM_BEHIND) ?: WindowManager.LayoutParams.FLAG_DIM_BEHIND
    window?.attributes = params
  }

  override fun onStop() {
    mapView?.onStop()
    super.onStop()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    mapView = requireView().findViewById(R.id.mapView)
    // Restores the MapView's own state when a saved bundle holds that key, or starts it fresh when
    // the value is null.
    val mapViewBundle = savedInstanceState?.getBundle("MapViewBundleKey")
    mapView?.onCreate(mapViewBundle)
    mapView?.getMapAsync(this)

    setupClickListeners()
  }

  private fun setupClickListeners() {
    binding.closeImage.setOnClickListener(::onCloseClicked)
  }

  private fun onCloseClicked(view: View?) {
    dismiss()
  }

  override fun onLowMemory() {
    mapView?.onLowMemory()
    super.onLowMemory()
  }

  override fun onMapReady(initializedMap: MapController) {
    // Zoom 17 gives a street-level view. The marker uses hue 0, the red default pin, and the user
    // cannot drag it.
    val position = LatLng(location.latitude, location.longitude)
    initializedMap.moveCamera(CameraUpdates.newLatLngZoom(position, 17f))
    initializedMap.addMarker(
      MarkerSpec()
        .position(position)
        .title("SOS")
        .icon(MarkerIcons.defaultMarker(0f))
        .draggable(false)
        .visible(true)
    )
  }

  companion object Factory {
    fun newInstance(location: Location) = PanicLocationDialog().apply {
      this.location = location
    }
  }
}
