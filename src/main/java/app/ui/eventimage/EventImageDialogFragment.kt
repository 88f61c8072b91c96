/*
 * Loading happens in two stages. onStart calls loadPictures while the list is still empty.
 * loadPictures fetches the set, sorts it, gives each picture a fresh bitmap holder and starts one
 * loadBitmap per picture. Each loadBitmap fills only its own picture's holder. PictureView turns
 * that LiveData into Compose state, so an image appears when its bytes arrive. Every subscription
 * is added to the inherited disposables.
 */
package app.ui.eventimage

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.lifecycle.MutableLiveData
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
 * The set is read through PictureApi.getEventPictures; each picture is captioned with its number
 * and format, and drawn once its bitmap, decoded from the frames of PictureApi.getPictureFrames, is posted.
 */
class EventImageDialogFragment : BaseComposeDialogFragment() {

    /** Kept in the arguments, so a dialog recreated by the system shows the same set. */
    private val pictureSet: String? get() = arguments?.getString("pictureSet")
    /**
     * Holds the "date time" string joined in newInstance, and is empty when the argument is
     * missing.
     */
    private val time: String get() = arguments?.getString("time").orEmpty()
    private val title: String get() = arguments?.getString("title").orEmpty()

    /**
     * Compose state, so assigning a new list recomposes MainContent; an empty list also means "not
     * loaded yet" to onStart.
     */
    private val pictures = mutableStateOf<List<EventPicture>>(emptyList())

    override fun getDialogTitle(context: Context): String = title

    override fun onStart() {
        super.onStart()
        // Guards against refetching when the dialog restarts after a stop. A set that came back
        // with no pictures stays empty, so it is requested again on every start.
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
                                // A response without a result counts as a failure, just like a
                                // transport error; the retry returns to the edit window before
                                // loading again.
                                changeToFailWindow({ changeToEditWindow(); loadPictures() })
                            } else {
                                // A missing number sorts as 0. For example, numbers 2, null, 1
                                // come out in the order null, 1, 2. The copy gives each picture
                                // its own new holder, which loadBitmap later fills.
                                pictures.value = result.sortedBy { it.number ?: 0 }.map { it.copy(bitmap = MutableLiveData()) }
                                // Frame requests for all pictures run side by side, and each one
                                // fails independently of the others.
                                pictures.value.forEach { loadBitmap(token, it) }
                            }
                        }
                    )
            )
        }
    }

    /** Joins the picture's frames in offset order and posts the decoded bitmap; a picture that fails stays a caption. */
    private fun loadBitmap(token: String, picture: EventPicture) {
        // This chain has no observeOn, so onSuccess runs on the io thread. That is why the bitmap
        // is handed over with postValue rather than by setting the value. With no frames the
        // joined array is empty, decoding yields null, and nothing is posted.
        disposables.add(
            ApiProvider.createFileApi()
                .getPictureFrames(token, picture.uuid)
                .subscribeOn(Schedulers.io())
                .timeout(20, TimeUnit.SECONDS)
                .subscribeBy(
                    onError = {},
                    onSuccess = { response ->
                        val bytes = response.body()?.result.orEmpty().sorted()
                            .fold(ByteArray(0)) { joined, frame -> joined + frame.toByteArray() }
                        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.let { picture.bitmap.postValue(it) }
                    }
                )
        )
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
        // Gson fills the picture without its constructor, so a picture read from the server has no bitmap holder until it is given one.
        val holder: MutableLiveData<Bitmap>? = picture.bitmap
        // The state is seeded with the holder's current value, so a bitmap that arrived before
        // this picture was composed shows at once.
        val bitmap = remember(picture) { mutableStateOf<Bitmap?>(holder?.value) }
        DisposableEffect(picture) {
            val observer = Observer<Bitmap> { bitmap.value = it }
            // observeForever is not tied to any lifecycle; the onDispose below is the only place
            // that detaches it.
            holder?.observeForever(observer)
            onDispose { holder?.removeObserver(observer) }
        }
        val image = bitmap.value
        // For example, the second of three pictures is captioned "2/3" followed by its format, or
        // by nothing when the format is null.
        Text(text = "${picture.number}/${pictures.value.size} ${picture.format.orEmpty()}", modifier = Modifier.fillMaxWidth())
        if (image != null) {
            Image(bitmap = image.asImageBitmap(), contentDescription = title, modifier = Modifier.fillMaxWidth())
        }
    }

    companion object {
        /**
         * Sent as the field list of getEventPictures, limiting each returned picture to these
         * attributes.
         */
        private const val pictureFields = "uuid,picture_number,picture_format"

        fun newInstance(
            pictureSet: String?,
            date: String,
            time: String,
            group: String,
            title: String
        ): EventImageDialogFragment = EventImageDialogFragment().apply {
            arguments = Bundle().apply {
                putString("pictureSet", pictureSet)
                putString("time", "$date $time")
                // When the title is blank, the group name becomes both the dialog title and the
                // images' content description.
                putString("title", title.ifBlank { group })
            }
        }
    }
}
