/*
 * Shows a Compose dialog describing one alarm station: its icon, localized name, an optional
 * description and phone line, a colored role badge, and a close button. newInstance sets the
 * station, icon, callback and button flag as plain fields rather than arguments. A
 * system-recreated instance therefore lacks them, which MainContent checks before reading
 * anything. When the create button is shown, pressing it opens the application request dialog with
 * the current panel settings and then dismisses this one. actionOnApplication is never called
 * here; it is only handed on to the request dialog.
 */
package brivator

import commondialogs.BaseComposeDialogFragment
import commondialogs.ButtonSemiTransparent
import commondialogs.ButtonViolet
import commondialogs.DialogHelper
import android.content.Context
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.DialogFragment
import app.extender.EntityLabs
import app.theme.ThemeColors.colorIce
import app.theme.ThemeColors.colorShade
import app.auth.AlarmStationNames
import app.auth.getActivityFragmentManager
import org.dorbezo.mss.R
import org.dorbezo.mss.model.PanelSettings

class AlarmStationInfoDialogFragment : BaseComposeDialogFragment() {
    companion object {
        fun newInstance(
                alarmStation: AlarmStation,
                icon: Drawable?,
                actionOnApplication: () -> Unit,
                hideCreateButton: Boolean
        ): DialogFragment =
                AlarmStationInfoDialogFragment().apply {
                    this.alarmStation = alarmStation
                    this.icon = icon
                    this.actionOnApplication = actionOnApplication
                    // The caller's hide flag is stored inverted, so true at the call site means
                    // the create button is left out.
                    this.showCreateButton = !hideCreateButton
                }
    }

    /**
     * Reading this before newInstance has set it would throw, which is why MainContent checks
     * isInitialized first.
     */
    private lateinit var alarmStation: AlarmStation
    private var icon: Drawable? = null
    private lateinit var actionOnApplication: () -> Unit
    private var showCreateButton: Boolean = true

    private fun showApplicationDialog() {
        // Falls back to a default PanelSettings when EntityLabs has none stored.
        val panelSettings: PanelSettings = EntityLabs.getPanelSettings() ?: PanelSettings()
        // The request dialog receives the same station and the caller's callback.
        val dialog = CreateRequestAlarmStationFragment.create(alarmStation, panelSettings, actionOnApplication)
        DialogHelper.showDialogFragment(dialog, getActivityFragmentManager())
    }

    private fun confirmAndClose() {
        // The request dialog is shown before this one is dismissed, through the fragment manager
        // returned by getActivityFragmentManager.
        showApplicationDialog()
        dismiss()
    }

    override fun getDialogTitle(context: Context): String = context.getString(R.string.feature_company_tabs_about)

    @Composable
    override fun MainContent() {
        if (!::alarmStation.isInitialized) {
            // A fragment rebuilt by the framework has no station or callback, so it closes.
            LaunchedEffect(Unit) { dismiss() }
            return
        }
        val context = LocalContext.current

        // A null icon from the caller is replaced by the bundled alarm station drawable; the !!
        // throws if that resource cannot be loaded.
        val iconDrawable = (icon ?: AppCompatResources.getDrawable(context, R.drawable.ic_alarm_station))!!
        val alarmName = AlarmStationNames.getLocalizedDescription(context, alarmStation)
        // SERVICE_COMPANY and MONITORING_COMPANY get their own labels; every other role falls back
        // to the mixed label.
        val companyRoleName = stringResource(when (alarmStation.companyRole) {
            CompanyRole.SERVICE_COMPANY -> R.string.feature_company_role_service
            CompanyRole.MONITORING_COMPANY -> R.string.feature_company_role_monitoring
            else -> R.string.feature_company_role_mixed
        })

        Column(
                modifier = Modifier
                        .wrapContentHeight()
                        .fillMaxWidth()
                        .padding(top = 16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // The drawable is turned into a bitmap and drawn at a fixed 150dp square, with no
            // content description.
            Image(
                    bitmap = iconDrawable.toBitmap().asImageBitmap(),
                    contentDescription = null,
                    modifier = Modifier
                            .size(150.dp),
            )

            Spacer(
                    modifier = Modifier.height(16.dp)
            )

            // The name line is always shown, unlike the description and phone lines below it.
            Text(
                    text = AlarmStationNames.getLocalizedName(context, alarmStation),
                    style = MaterialTheme.typography.titleMedium,
            )

            // The description line and its spacer are left out entirely when the localized
            // description is blank, so no empty gap appears.
            if (alarmName.isNotBlank()) {
                Spacer(
                        modifier = Modifier.height(16.dp)
                )

                Text(
                        text = alarmName,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.Center,
                )
            }

            val phoneNumber = alarmStation.systemPhone
            // Both a null and a blank phone number hide the line and its spacer. Inside the block
            // the number is known to be non-null, so the fallback to "" never takes effect.
            if (phoneNumber != null && phoneNumber.isNotBlank()) {
                Spacer(
                        modifier = Modifier.height(16.dp)
                )

                Text(
                        text = "${stringResource(R.string.feature_phone_number_title)}: ${alarmStation.systemPhone
                                ?: ""}",
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.Center,
                )
            }

            Spacer(
                    modifier = Modifier.height(16.dp)
            )

            // The colors sit on the text span, so the shaded background covers only the label's
            // characters rather than the whole row.
            Text(
                    text = AnnotatedString(
                            text = companyRoleName,
                            spanStyle = SpanStyle(
                                    color = colorIce,
                                    background = colorShade,
                            )
                    ),
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier,
                    textAlign = null,
            )

            // When the button is hidden its spacer is dropped as well, so the close button keeps a
            // single 16dp gap above it.
            if(showCreateButton) {
                Spacer(modifier = Modifier.height(16.dp))

                ButtonViolet(
                    text = stringResource(R.string.feature_application_create),
                    enabled = true,
                    disabled = false,
                    onClick = { confirmAndClose() }
                )
            }

            Spacer(modifier = Modifier.height(16.dp))

            // Closes the dialog without opening the request dialog.
            ButtonSemiTransparent(
                    text = stringResource(R.string.base_button_close),
                    enabled = true,
                    disabled = false,
                    onClick = { dismissDialog() }
            )
        }
    }
}
