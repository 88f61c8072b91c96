/*
 * Provides a dialog that shows an encryption key and lets the user edit it, choose a key format
 * and key type, and save it as an entity update sent over the web socket. newInstance puts the
 * starting key into the fragment arguments, and onViewCreated loads it into Compose state for the
 * text, format and type. MainContent reads that state to decide whether saving is allowed and what
 * error to show, and its drop-down handlers cut or zero-pad the text to the length the type and
 * format require. Saving starts two listeners and then sends the command: one listens for a cache
 * emission that passes the encryptionKey setting predicate, the other for a reply that passes
 * filterFailed. Whichever listener fires first disposes both and switches the dialog to its
 * success or fail window, and the fail window offers a retry that runs the save again.
 */
package dorvotia

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.extender.EntityLabs as Labs
import app.login.ui.DropDownSelectionTextField
import app.login.ui.PasswordField
import app.net.SubscriptionRegistry
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import app.ui2.filterFailed
import app.ui2.observeOnMain
import app.ui2.withTimeout
import commondialogs.BaseComposeDialogFragmentV2
import commondialogs.ButtonNoBorders
import commondialogs.ButtonVioletNew
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers
import org.dorbezo.mss.R
import org.dorbezo.mss.model.DorvoTia
import org.dorbezo.mss.model.SettingsProvider

class EditSiaEncryptionKeyDialogFragment : BaseComposeDialogFragmentV2() {

    /**
     * Still null when the field initializers run, so keyText also starts null; onViewCreated sets
     * both from the arguments, and MainContent compares keyText with this value to see whether the
     * key changed.
     */
    private var initialKey: String? = null
    private val keyText = mutableStateOf(initialKey)
    /**
     * HEX and AES128 are only defaults; onViewCreated may switch the format to Disabled and pick a
     * type that fits the starting key's length.
     */
    private val keyFormat: MutableState<KeyFormat> = mutableStateOf(KeyFormat.HEX)
    private val keyType: MutableState<KeyType> = mutableStateOf(KeyType.AES128)

    /**
     * Any container emission that passes the encryptionKey predicate ends in the success window. A
     * timeout or error instead offers to retry the same save.
     */
    private fun subscribeServerValidation(server: DorvoTia){
        // Emissions are paired with the server being saved so the setting predicate can check them
        // against it; filtering runs on a computation thread and the handlers run on the main
        // thread.
        val disposable = Labs.dorvoTiaCache.selectionSubject
            .observeOn(Schedulers.computation())
            .withTimeout()
            .map {Pair(it,server)}
            .filter(SettingsProvider.getSettingPredicate("encryptionKey", false))
            .observeOnMain()
            .subscribeBy(onError = {
                disposables.dispose()
                changeToFailWindow(onRepeatAction = { changeToProcessingWindow(); saveServer(server) }, title = null)
            }, onNext = {
                disposables.dispose()
                changeToSuccessWindow()
            })
        // Kept in the shared composite so that a new save, or either result handler, cancels this
        // listener together with the other one.
        disposables.add(disposable)
    }

    /**
     * Any reply that reaches onNext here is shown as a failure, with its localized error text and
     * a retry; success is only reported by subscribeServerValidation.
     */
    private fun sendServerRemotely(server: DorvoTia){
        disposables.add(
            SubscriptionRegistry.getEntityUpdates(server)
                .withTimeout()
                .filterFailed()
                .observeOnMain()
                .subscribeBy(onError = {
                    disposables.dispose()
                    activity?.runOnUiThread {
                        // Offer to retry the save after an error
                        changeToFailWindow(onRepeatAction = { changeToProcessingWindow(); saveServer(server) }, title = null)
                    }
                }, onNext = { reply ->
                    disposables.dispose()
                    val context = requireContext()
                    changeToFailWindow(onRepeatAction = { changeToProcessingWindow(); saveServer(server) }, title = reply.getLocalizedErrorDescription(context))
                }))
    }

    private fun saveServer(server: DorvoTia){
        // A disposed CompositeDisposable also disposes anything added to it later, so a new one
        // must be created before the new listeners are added.
        disposables.dispose()
        disposables = CompositeDisposable()
        // Both listeners subscribe before the command is sent, so a quick answer cannot arrive
        // before anyone is listening.
        subscribeServerValidation(server)
        sendServerRemotely(server)
        changeToProcessingWindow()
        // Only the entity passed in is serialized, which for this dialog is a DorvoTia carrying
        // just the key.
        val json = WebSocketCommandBuilder.updateEntity(server)
        WebSocketManager.send(json)
    }

    /**
     * Each character becomes the hex form of its code, joined without separators; for example "AB"
     * has codes 65 and 66 and becomes "4142".
     */
    private fun toHex(s:String):String{
        val result = StringBuilder();
        for (element in s) {
            result.append(Integer.toHexString(element.toInt()))
        }
        return result.toString()
    }

    /**
     * Returns null when there is no text, which the save path passes on as a null key.
     */
    private fun computeHexKey():String? = keyText.value?.let { toHex(it) }

    override fun getDialogTitle(context: Context): String {
        return context.getString(R.string.feature_alarm_station_sia_encryption_key_title)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing or null argument gives a null key, which the next check treats as blank and
        // turns into the Disabled format.
        initialKey = requireArguments().getString(KEY)
        keyText.value = initialKey
        if(initialKey.isNullOrBlank()){
            keyFormat.value = KeyFormat.Disabled
        }
        // Runs after the format is set, so a non-blank key is measured with HEX lengths; the first
        // type whose required length equals the key's length is picked, and AES128 is used if none
        // matches.
        keyType.value = (initialKey?.let { initialKey->KeyType.values().find { it.getLength(keyFormat.value) == initialKey.length } } ?: KeyType.AES128)
    }

    @Composable
    override fun MainContent(){
        val keyDisabledStr = stringResource(R.string.feature_anti_masking_state_disabled)
        val textValue = keyText.value
        val notChangedKey = keyText.value == initialKey
        // Saving needs a changed key that is either null or empty, or exactly as long as required;
        // for example, with a required length of 8, "abcd" keeps Save disabled while "" enables
        // it.
        val saveEnabled = !notChangedKey && ( textValue?.isEmpty() ?: true || (textValue?.length==keyType.value.getLength(keyFormat.value)))
        // Shown only for non-empty text of the wrong length, as "current/required"; for example, 5
        // characters against a required 8 gives "5/8".
        val errorMsg = textValue?.takeIf { it.isNotEmpty() && it.length!=keyType.value.getLength(keyFormat.value) }?.let {
            "${it.length}/${keyType.value.getLength(keyFormat.value)}"
        }
        Column(verticalArrangement = Arrangement.spacedBy(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            DropDownSelectionTextField(
                modifier = Modifier.padding(top = 16.dp),
                values = KeyFormat.values().toList(),
                isSelected = { keyFormat.value == it },
                getName = {if(it == KeyFormat.Disabled) keyDisabledStr else it.displayName},
                onChange = { newSelection ->
                    val previousFormat = keyFormat.value
                    keyFormat.value = newSelection
                    if(newSelection == KeyFormat.HEX){
                        // Only a switch from ASCII converts the text to hex, and the converted
                        // text is not cut to the required length here.
                        if(previousFormat == KeyFormat.ASCII){
                            keyText.value=computeHexKey()
                        }
                    }else{
                        // The format is already updated, so these lengths belong to the new
                        // format; longer text keeps its leading characters, and shorter non-empty
                        // text is padded with leading zeros, so "ab" for a length of 4 becomes
                        // "00ab".
                        keyText.value?.takeIf { it.length> keyType.value.getLength(keyFormat.value)}?.let {
                            keyText.value = it.substring(0, keyType.value.getLength(keyFormat.value))
                        }?: run {
                            keyText.value?.takeIf { it.length< keyType.value.getLength(keyFormat.value) && it.isNotEmpty()}?.let {
                                keyText.value = it.padStart(keyType.value.getLength(keyFormat.value), '0')
                            }
                        }
                    }
                },
                labelText = stringResource(R.string.feature_key_format),
            )
            // In the Disabled format the type selector and the key field are hidden, though
            // keyText keeps its last value.
            if (keyFormat.value != KeyFormat.Disabled) {
                DropDownSelectionTextField(
                    values = KeyType.values().toList(),
                    isSelected = { keyType.value == it },
                    getName = { it.displayName },
                    onChange = { newSelection ->
                        keyType.value = newSelection
                        keyText.value?.takeIf { it.length > newSelection.getLength(keyFormat.value) }?.let {
                            // A change of type cuts or pads the text in the same way as a change
                            // of format, using the new type's length in the current format.
                            keyText.value = it.substring(0, newSelection.getLength(keyFormat.value))
                        } ?: run {
                            keyText.value?.takeIf {
                                it.length < newSelection.getLength(keyFormat.value) && keyText.value?.isNotEmpty() ?: false
                            }?.let {
                                keyText.value = it.padStart(newSelection.getLength(keyFormat.value), '0')
                            }
                        }
                    },
                    labelText = stringResource(R.string.feature_key_type)
                )
            }
            if (keyFormat.value != KeyFormat.Disabled) {
                PasswordField(
                    value = keyText.value ?: "",
                    labelText = stringResource(R.string.feature_alarm_station_sia_encryption_key_title),
                    placeholder = stringResource(R.string.feature_enter_key_title),
                    autoHide = false,
                    onValueChange = { newVal ->
                        val value: String = if(keyFormat.value == KeyFormat.HEX){
                            val sb = StringBuilder();
                            newVal.forEach {
                                // Matching ignores case but keeps the typed case; for example,
                                // typing "1g-F" keeps "1F".
                                if("abcdef1234567890".contains(it.lowercaseChar())){
                                    sb.append(it)
                                }
                            }
                            sb.toString()
                        }else{
                            newVal
                        }
                        if(value.length <= keyType.value.getLength(keyFormat.value)){
                            // Input longer than the required length is rejected as a whole, so an
                            // over-long paste leaves the previous text unchanged instead of being
                            // cut.
                            keyText.value=value;
                        }
                    },
                    isError = errorMsg != null,
                    supportingText = errorMsg
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
                // The saved entity carries only siaEncryptionKey, which may be null or empty when
                // the user cleared the key.
                ButtonVioletNew(text = stringResource(R.string.base_button_save), modifier = Modifier.weight(1f), enabled = saveEnabled, onClick = {
                    // ASCII keys are stored hex-encoded
                    saveServer(DorvoTia(siaEncryptionKey = if(keyFormat.value == KeyFormat.ASCII) computeHexKey() else keyText.value))
                })
                // Closes the dialog without sending anything; subscriptions are only created by a
                // save.
                ButtonNoBorders(text = stringResource(R.string.base_button_cancel), modifier = Modifier.weight(1f), onClick = {
                    dismissDialog()
                })
            }
        }
    }

    companion object Keys{
        private const val KEY = "KEY"

        /**
         * The key is stored under KEY and read again in onViewCreated; passing null opens the
         * dialog in the Disabled format.
         */
        fun newInstance(key: String?): EditSiaEncryptionKeyDialogFragment {
            val args = Bundle()
            args.putString(KEY, key)
            val fragment = EditSiaEncryptionKeyDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
