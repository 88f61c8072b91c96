/*
 * Holds six composable lambdas, each drawing one Text with a localized air-raid alarm string: a
 * title and a select prompt for the region, for the district, and for the community. They take no
 * parameters, so the same instances can be reused wherever those labels are needed.
 */
package devices.dialogfragment

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import org.dorbezo.mss.R

@Suppress("TestFunctionName", "FunctionName")
object AirRaidRegionComposables {

    val lambda1: @Composable () -> Unit = {
        Text(text = stringResource(R.string.feature_air_raid_alarms_region_title))
    }

    val lambda2: @Composable () -> Unit = {
        Text(text = stringResource(R.string.feature_air_raid_alarms_region_select))
    }

    val lambda3: @Composable () -> Unit = {
        Text(text = stringResource(R.string.feature_air_raid_alarms_district_title))
    }

    val lambda4: @Composable () -> Unit = {
        Text(text = stringResource(R.string.feature_air_raid_alarms_district_select))
    }

    val lambda5: @Composable () -> Unit = {
        Text(text = stringResource(R.string.feature_air_raid_alarms_community))
    }

    val lambda6: @Composable () -> Unit = {
        Text(text = stringResource(R.string.feature_air_raid_alarms_community_select))
    }
}
