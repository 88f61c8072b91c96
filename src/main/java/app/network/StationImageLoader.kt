package app.network

import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.widget.ImageView
import brivator.AlarmStation
import brivator.AlarmStationLogoModel
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import app.auth.AuthorizedUser
import app.network3.RestApiServerConnectivityManager
import app.ui.adapters.AlarmStationAdapter
import app.ui.adapters.AlarmStationAdapter.AlarmStationViewHolder
import io.reactivex.rxjava3.disposables.CompositeDisposable
import org.dorbezo.mss.R

/**
 * Logos are cached per station id for the loader's lifetime; only successful responses are stored,
 * so a failed load is retried on the next bind.
 */
class StationImageLoader {
  ///////////////////////////////////////////////////////////////////////
  // Local vars
  ///////////////////////////////////////////////////////////////////////

  private val bitmaps = LinkedHashMap<Int, AlarmStationLogoModel>()

  ///////////////////////////////////////////////////////////////////////
  // Helper methods
  ///////////////////////////////////////////////////////////////////////

  private fun applyDisabledTint(view: ImageView, disabled: Boolean) {
    if (disabled) {
      // SRC_ATOP paints gray only over drawn pixels, keeping the icon's shape and transparency.
      view.drawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.GRAY, BlendModeCompat.SRC_ATOP))
    } else {
      view.drawable.clearColorFilter()
    }
  }

  private fun loadFromServer(adapter: AlarmStationAdapter,
                             holder: AlarmStationViewHolder,
                             alarmStation: AlarmStation,
                             position: Int) {
    AuthorizedUser.requireToken(consumer = { token ->
      requestBitmap(token, adapter, alarmStation, position)
    })
  }

  private fun requestBitmap(token: String, adapter: AlarmStationAdapter, alarmStation: AlarmStation, position: Int) {
    val compositeDisposable = CompositeDisposable()
    // Each request owns its disposable and releases it on both success and error.
    RestApiServerConnectivityManager.connectToAccountServer(compositeDisposable, request = { accountServerApi -> accountServerApi.getAlarmStationLogo(token, alarmStation.id.toInt()) }, onSuccess = { response ->
      compositeDisposable.dispose()
      val response = response.body()
      if (response != null && !response.isAnyError()) {
        bitmaps[alarmStation.id.toInt()] = response.result!!
        // Rebinds the row, which now finds the logo in the cache; position is the one captured
        // when the request started.
        adapter.notifyItemChanged(position)
      }

    }, onFail = {
      compositeDisposable.dispose()
    })
  }

  /**
   * Shows placeholder.
   *
   * @param holder view holder
   * @param disabled if disabled ic_alarm_station will be grayed.
   */
  private fun showPlaceholder(holder: AlarmStationViewHolder, disabled: Boolean) {
    with(holder.logoView) {
      setImageResource(R.drawable.ic_alarm_station)
      applyDisabledTint(this, disabled)
    }
  }

  /**
   * Shows the decoded logo bitmap.
   *
   * @param holder view holder
   * @param logo cached logo
   * @param disabled if false the logo will be shown in normal colors, otherwise it will be grayed.
   */
  private fun showBitmap(holder: AlarmStationViewHolder, logo: AlarmStationLogoModel, disabled: Boolean) {
    val bitmap = logo.decodeLogo()
    holder.logoView.setImageBitmap(bitmap)
    if (disabled) {
      // Saturation 0 turns the logo grayscale instead of tinting it flat gray like the
      // placeholder.
      val matrix = ColorMatrix().apply { setSaturation(0.0f) }
      val filter = ColorMatrixColorFilter(matrix)
      holder.logoView.drawable.colorFilter = filter
    } else {
      // Enabled stations drop any filter so they show in normal colors.
      holder.logoView.drawable.clearColorFilter()
    }
  }

  /**
   * Loads bitmap from server or shows cached bitmap.
   *
   * Triggers no bitmap loading if station has no bitmap defined.
   *
   * @param adapter station list adapter
   * @param holder view holder
   * @param alarmStation station object
   * @param position station position in collection
   * @param disabled if true the logo will be grayed.
   */
  private fun showCachedOrLoad(adapter: AlarmStationAdapter, holder: AlarmStationViewHolder,
                               alarmStation: AlarmStation, position: Int, disabled: Boolean) {
    if (bitmaps.containsKey(alarmStation.id.toInt())) {
      // Only non-null logos are stored, so the lookup after containsKey is non-null.
      val alarmLogo = bitmaps[alarmStation.id.toInt()]!!
      showBitmap(holder, alarmLogo, disabled)
    } else {
      // Stations without a logo keep the placeholder and trigger no request.
      if(alarmStation.hasLogo) {
        loadFromServer(adapter, holder, alarmStation, position)
      }
    }
  }

  ///////////////////////////////////////////////////////////////////////
  // Public methods
  ///////////////////////////////////////////////////////////////////////

  /**
   * Loads or shows logo of given AlarmStation in view holder.
   */
  fun bind(adapter: AlarmStationAdapter, holder: AlarmStationViewHolder,
           alarmStation: AlarmStation, position: Int, disabled: Boolean) {
    // The placeholder goes first so a reused holder never shows another station's logo while
    // loading or when none exists.
    showPlaceholder(holder, disabled)

    showCachedOrLoad(adapter, holder, alarmStation, position, disabled)
  }
}
