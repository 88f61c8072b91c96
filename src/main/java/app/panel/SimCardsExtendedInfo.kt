/*
 * Renders the SIM card section for one panel's settings. Single-SIM panels get only a centered
 * first-SIM balance line. Dual-SIM panels get two equal-width cards, fed from the panel's
 * communication data and one shared alarm status. Each card shows a title, an active marker and a
 * rotated signal icon with a "connected" label decided by isConnected. Below these come number,
 * operator and balance rows, each drawn only when its own data is present.
 */
package app.panel

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.auth.DeviceIcons
import app.auth.PanelInfo
import app.status.AlarmLevel
import app.status.DeviceStatusEvaluator
import app.theme.ThemeColors
import org.dorbezo.mss.R
import org.dorbezo.mss.model.PanelSettings
import org.dorbezo.mss.model.getOperatorName

@Composable
fun SimCardsExtendedInfoView(panel: PanelSettings) {
    val context = LocalContext.current

    // When two SIMs are not supported, no per-SIM communication fields are read; the section shows
    // at most the balance text built by getSim1BalanceInfo.
    if (!panel.are2SimsSupported) {
        val sim1BalanceInfo = panel.getSim1BalanceInfo(context)
        // A null balance string leaves this branch empty, so nothing at all is drawn for a
        // single-SIM panel without balance info.
        if (sim1BalanceInfo != null) {
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                text = sim1BalanceInfo,
                style = MaterialTheme.typography.bodyMedium,
                color = ThemeColors.colorPearl,
                textAlign = TextAlign.Center,
            )
        }
    } else {
        Row(
            modifier = Modifier
                .padding(top = 16.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Communication can be null; every field then reaches the cards as null, so each card
            // shows its title and an icon built from null inputs, with no marker or rows.
            val communication = panel.communication
            // The status is evaluated once and passed to both cards, so both read the same
            // panel-level state for their icon and connected label.
            val status = DeviceStatusEvaluator.panelStatus(panel)

            // Both cards use weight(1f), so each takes half of the row width left after the 16dp
            // spacing.
            SimInfoHolder(
                modifier = Modifier.weight(1f),
                title = "SIM1",
                isMainCard = panel.isSim1MainCard,
                status = status,
                gsm = communication?.gsm,
                level = communication?.gsmLevel,
                phoneNumber = communication?.gsmPhoneNumber,
                balanceCurrencyCode = communication?.gsmBalanceCurrencyCode,
                balance = communication?.gsmBalance,
                operatorCode = communication?.gsmOperatorCode,
            )

            SimInfoHolder(
                modifier = Modifier.weight(1f),
                title = "SIM2",
                isMainCard = !panel.isSim1MainCard,
                status = status,
                gsm = communication?.gsm2,
                level = communication?.gsm2Level,
                phoneNumber = communication?.gsm2PhoneNumber,
                balanceCurrencyCode = communication?.gsm2BalanceCurrencyCode,
                balance = communication?.gsm2Balance,
                operatorCode = communication?.gsm2OperatorCode,
            )
        }
    }
}

/**
 * Every data parameter is nullable, and each optional row below checks only its own inputs, so a
 * card can show any subset of number, operator and balance.
 */
@Composable
private fun SimInfoHolder(
    modifier: Modifier = Modifier,
    title: String,
    isMainCard: Boolean,
    status: AlarmLevel,
    gsm: Int?,
    level: Int?,
    phoneNumber: String?,
    balanceCurrencyCode: Int?,
    balance: Double?,
    operatorCode: Int?,
) {
    val context = LocalContext.current

    Column(
        modifier = modifier
            .background(
                color = MaterialTheme.colorScheme.surface,
                shape = RoundedCornerShape(11.dp),
            )
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                modifier = Modifier.weight(1f),
                text = title,
                style = MaterialTheme.typography.bodyMedium,
            )
            // The active marker needs both the main-card flag and a non-null gsm value; a main
            // card with no gsm data gets no marker.
            if (isMainCard && gsm != null) {
                Text(
                    text = "∙" + stringResource(R.string.feature_sim_is_active_title),
                    style = MaterialTheme.typography.bodySmall,
                    color = ThemeColors.colorRose,
                )
            }
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon comes from DeviceIcons.simStateIcon, using the signal level, the gsm value
            // and the shared panel status, and is drawn rotated by 90 degrees.
            Image(
                painter = painterResource(
                    DeviceIcons.simStateIcon(
                        rssi = level,
                        status = gsm,
                        deviceState = status,
                    )
                ),
                contentDescription = null,
                modifier = Modifier.rotate(90f),
            )
            if (isConnected(status, level, gsm)) {
                Text(
                    modifier = Modifier,
                    text = stringResource(R.string.feature_sim_connected_title),
                    style = MaterialTheme.typography.bodySmall,
                    color = ThemeColors.colorRose,
                )
            }
        }

        // isNullOrBlank hides the row for null, empty and whitespace-only numbers alike.
        if (!phoneNumber.isNullOrBlank()) {
            Text(
                modifier = Modifier,
                text = buildAnnotatedString {
                    // Only the label part gets the pearl color; the appended value keeps the color
                    // of the bodySmall style.
                    withStyle(SpanStyle(color = ThemeColors.colorPearl)) {
                        append(stringResource(R.string.feature_sim_number_title) + ": ")
                    }
                    append(PanelInfo.formatPhone(phoneNumber))
                },
                style = MaterialTheme.typography.bodySmall,
            )
        }

        // getOperatorName may return null, for example for an unrecognized or missing code, and
        // the operator row is then omitted.
        val operatorName = getOperatorName(context, operatorCode)
        if (operatorName != null) {
            Text(
                modifier = Modifier,
                text = buildAnnotatedString {
                    withStyle(SpanStyle(color = ThemeColors.colorPearl)) {
                        append(stringResource(R.string.feature_gsm_operator_title) + ": ")
                    }
                    append(operatorName)
                },
                style = MaterialTheme.typography.bodySmall,
            )
        }

        // Both values are required: a balance of 12.5 with a null currency code shows no balance
        // row.
        if (balance != null && balanceCurrencyCode != null) {
            Text(
                modifier = Modifier,
                text = buildAnnotatedString {
                    withStyle(SpanStyle(color = ThemeColors.colorPearl)) {
                        append(stringResource(R.string.feature_sim_balance_title) + ": ")
                    }
                    append(
                        PanelInfo.formatAmount(
                            context = context,
                            amount = balance,
                            numericCode = balanceCurrencyCode,
                        )
                    )
                },
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Returns true only when DeviceIcons reports a signal and the panel status is not Unknown. For
 * example, a present signal with an Unknown status gives false, which hides the connected label.
 */
private fun isConnected(status: AlarmLevel, level: Int?, gsm: Int?): Boolean {
    val hasNetwork = status != AlarmLevel.Unknown
    val signalPresent = DeviceIcons.isSignalPresent(level, gsm)
    return signalPresent && hasNetwork
}
