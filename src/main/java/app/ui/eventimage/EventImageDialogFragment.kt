package app.ui.eventimage

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.lifecycle.Observer
import app.auth.AuthorizedUser
import app.network2.ApiProvider
import commondialogs.BaseComposeDialogFragment
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.dorbezo.mss.model.EventPicture

/**
 * Shows the pictures of one event's picture set, in picture-number order, under the event time.
 * The set is read through PictureApi.getEventPictures; each picture is drawn once its bitmap is
 * posted and shows a progress indicator until then.
 */
class EventImageDialogFragment : BaseComposeDialogFragment() {

    private var eventCode: String? = null
    private var panelSn: String = ""
    private var pictureSet: String = ""
    private var time: String = ""
    private var title: String = ""

    private val pictures = mutableStateOf<List<EventPicture>>(emptyList())

    override fun getDialogTitle(context: Context): String = title

    override fun onStart() {
        super.onStart()
        if (pictures.value.isEmpty()) loadPictures()
    }

    /**
     * A failed or timed-out request offers a retry.
     */
    private fun loadPictures() {
        AuthorizedUser.requireToken { token ->
            disposables.add(
                ApiProvider.createFileApi()
                    .getEventPictures(token, pictureSet, pictureFields)
                    .subscribeOn(Schedulers.io())
                    .timeout(20, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onError = { changeToFailWindow({ changeToEditWindow(); loadPictures() }) },
                        onSuccess = { response ->
                            val result = response.body()?.result
                            if (result == null) {
                                changeToFailWindow({ changeToEditWindow(); loadPictures() })
                            } else {
                                pictures.value = result.sortedBy { it.number ?: 0 }
                            }
                        }
                    )
            )
        }
    }

    @Composable
    override fun MainContent() {
        Column(
            modifier = Modifier.fillMaxWidth().wrapContentHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(text = time, modifier = Modifier.fillMaxWidth())
            pictures.value.forEach { PictureView(it) }
        }
    }

    @Composable
    private fun PictureView(picture: EventPicture) {
        val bitmap = remember(picture) { mutableStateOf<Bitmap?>(picture.bitmap.value) }
        DisposableEffect(picture) {
            val observer = Observer<Bitmap> { bitmap.value = it }
            picture.bitmap.observeForever(observer)
            onDispose { picture.bitmap.removeObserver(observer) }
        }
        val image = bitmap.value
        if (image != null) {
            Image(bitmap = image.asImageBitmap(), contentDescription = title, modifier = Modifier.fillMaxWidth())
        } else {
            CircularProgressIndicator()
        }
    }

    companion object {
        private const val pictureFields = "uuid,picture_number,picture_format"

        fun newInstance(
            eventCode: String?,
            panelSn: String,
            pictureSet: String,
            time: String,
            title: String
        ): EventImageDialogFragment = EventImageDialogFragment().apply {
            this.eventCode = eventCode
            this.panelSn = panelSn
            this.pictureSet = pictureSet
            this.time = time
            this.title = title
        }
    }
}
