/*
 * Registers a panel on the user's account and shows the binding outcome held by PanelAddViewModel.
 * PanelAddToAccountView reads uiState and shows a progress layout with a loading animation until
 * the state becomes a PanelAddResult. It then switches to a failure screen that offers a
 * serial-number check or a way back. Every value emitted by bindRequestFlow navigates to the
 * success route and clears the add flow from the back stack. panelAddSuccessView shows the icon
 * for the view model's panel type, and its button calls resetSuccess, as does the back button on
 * the failure screen.
 */
package quarora

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidViewBinding
import androidx.navigation.NavController
import app.binding.LoadingAnimationLayoutBinding
import commondialogs.ButtonNoBorders
import commondialogs.ButtonSemiTransparentNew
import org.dorbezo.mss.compose.NavigationRoute
import org.dorbezo.mss.R
import ixrevia.PanelAddViewModel
import ixrevia.PanelAddState
import app.auth.DeviceIcons

//--> РЕГИСТРАЦИЯ ПУЛЬТА на аккаунте

@Composable
fun PanelAddToAccountView(
    modifier: Modifier = Modifier,
    navController: NavController,
    viewModel: PanelAddViewModel
) {
    // uiState is read through the by delegate, so any change of state recomposes this function and
    // swaps between the progress and failure layouts.
    val uiState by viewModel.uiState

    // --- Собираем эффект один раз ---
    LaunchedEffect(Unit) {
        // The Unit key starts collection once for as long as this composable stays in composition,
        // and recomposition does not restart it. Each emitted value leads to one navigate call,
        // and the route does not depend on that value.
        viewModel.bindRequestFlow.collect { success ->
            navController.navigate(NavigationRoute.PanelAddSuccess.toRouteForNavigation()){
            // launchSingleTop keeps a repeated emission from stacking a second copy of the success
            // destination when it is already on top.
            launchSingleTop = true
            // Popping up to PanelAddStart with inclusive removes the start of the add flow and
            // everything above it. Back from the success screen therefore does not return into the
            // binding steps.
            popUpTo(NavigationRoute.PanelAddStart.route) { inclusive = true }
            }
        }
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(16.dp),
    ) {
        // Only a PanelAddResult switches to the failure view, and every other state shows
        // progress. The cast is written out with as because a delegated property cannot be
        // smart-cast.
        if (uiState is PanelAddState.PanelAddResult) {
            showBindFailedView(
                navController = navController,
                viewModel = viewModel,
                state = uiState as PanelAddState.PanelAddResult,
            )
        } else {
            showBindProgressView()
        }
    }
}

/**
 * This is an extension on ColumnScope so the Box can take weight(1f) from the parent Column. The
 * Box then fills the height left over after the restart guide text placed below it.
 */
@Suppress("ConvertArgumentToSet")
@Composable
private fun ColumnScope.showBindProgressView() {

    Box (
        modifier = Modifier.weight(1f),
        contentAlignment = Alignment.Center
    ){

        // The text column and the animation are both children of the Box, so they are drawn over
        // each other around its center. spacedBy with CenterVertically keeps the two texts grouped
        // in the middle with 32dp between them.
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(32.dp, Alignment.CenterVertically)
        ) {
            Text(
                stringResource(R.string.feature_panel_binding_progress_title),
                modifier = Modifier.fillMaxWidth(),
                style = MaterialTheme.typography.headlineSmall,
                textAlign = TextAlign.Center,
            )
            Text(
                stringResource(R.string.feature_panel_binding_progress_comment),
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
        // Inflates the loading animation from an XML view binding, sized to 60% of the Box's width
        // and 70% of its height.
        AndroidViewBinding(
            LoadingAnimationLayoutBinding::inflate,
            modifier = Modifier
                .fillMaxWidth(0.6f)
                .fillMaxHeight(0.7f)
                .padding(bottom = 16.dp)
        )
    }
    Text(
        stringResource(R.string.feature_device_register_panel_info_restart_guide_comment),
        modifier = Modifier.fillMaxWidth(),
        textAlign = TextAlign.Center,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyLarge,
    )
}

/**
 * Lays out a scrollable area, weighted to take the remaining height, that holds the error details
 * and help. The two action buttons sit below it and stay visible however long the details are.
 */
@Composable
private fun showBindFailedView(
    navController: NavController,
    viewModel: PanelAddViewModel,
    state: PanelAddState.PanelAddResult,
) {

    Column(
        modifier = Modifier
            .fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Scrollable error details above the action buttons
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {

            Text(
                stringResource(R.string.feature_panel_binding_error_title),
                style = MaterialTheme.typography.headlineSmall,
            )

            // PanelError shows its message only when it is non-null, and PanelOwned shows who owns
            // the panel. Any other PanelAddResult subtype adds nothing beyond the shared title,
            // main comment and help.
            when(state) {

                is PanelAddState.PanelError -> {

                    state.message?.let { message ->
                        Text(
                            text = message,
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(MaterialTheme.colorScheme.surface)
                                .padding(16.dp),
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }


                }
                is PanelAddState.PanelOwned -> {
                    // A non-blank owner is shown by name as a user. A null or blank owner falls
                    // through to the alarm station's name, logo and contacts instead.
                    if (!state.info.owner.isNullOrBlank()) {
                        Text(
                            buildAnnotatedString {
                                // The label and the name go into separate spans so that only the
                                // owner string takes the primary color, with a single space
                                // between them.
                                append(stringResource(R.string.feature_panel_binding_owner_is_user) + " ")
                                withStyle(SpanStyle(color = MaterialTheme.colorScheme.primary)) {
                                    append(state.info.owner)
                                }
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(MaterialTheme.colorScheme.surface)
                                .padding(16.dp),
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                    else {

                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(MaterialTheme.colorScheme.surface)
                                .padding(16.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.spacedBy(16.dp),
                        ) {

                            Text(
                                stringResource(R.string.feature_panel_binding_owner_is_company_comment_1),
                                style = MaterialTheme.typography.bodyLarge,
                            )
                            // A missing station name becomes an empty string, so the Text still
                            // keeps its slot in the spaced column.
                            Text(
                                state.info.alarmStationName ?: "",
                                color = MaterialTheme.colorScheme.primary,
                                style = MaterialTheme.typography.titleMedium,
                            )
                            // Any step in this chain may yield null, in which case no image is
                            // drawn. The logo appears only when it is present and decodeLogo
                            // returns a bitmap.
                            state.info.alarmStationLogo?.decodeLogo()?.asImageBitmap()?.let { imageBitmap ->
                                Image(
                                    bitmap = imageBitmap,
                                    contentDescription = null,
                                )
                            }

                            Text(
                                stringResource(R.string.feature_panel_binding_owner_is_company_comment_2) + ':',
                                style = MaterialTheme.typography.bodyLarge,
                            )

                            Text(
                                buildAnnotatedString {
                                    // Email and phone are each optional. appendLine runs only when
                                    // an email was added, so a phone shown without an email starts
                                    // on the first line.
                                    state.info.alarmStationEmail?.let {
                                        append("Email: ")
                                        withStyle(SpanStyle(color = MaterialTheme.colorScheme.primary)) {
                                            append(it)
                                        }
                                        appendLine()
                                    }

                                    state.info.alarmStationPhone?.let {
                                        append(stringResource(R.string.feature_phone_number_title) + ": ")
                                        withStyle(SpanStyle(color = MaterialTheme.colorScheme.primary)) {
                                            append(it)
                                        }
                                    }
                                },
                                modifier = Modifier.fillMaxWidth(),
                                style = MaterialTheme.typography.bodyLarge,
                            )
                        }
                    }

                }
                else -> {}
            }

            Text(
                stringResource(R.string.feature_panel_binding_error_main_comment),
                style = MaterialTheme.typography.bodyLarge,

            )

            // The help block gets the Context from LocalContext together with the same surface
            // background and padding as the detail boxes above it.
            BindFailedHelpView(
                Modifier
                    .background(MaterialTheme.colorScheme.surface)
                    .padding(16.dp),
                LocalContext.current
            )
        }

        // Opens the serial-number entry screen. popUpTo without inclusive keeps PanelAddStart on
        // the back stack and removes the destinations above it, so Back leads to the start screen.
        ButtonSemiTransparentNew(
            text = stringResource(R.string.feature_panel_binding_check_serial_number),
            onClick = {
                navController.navigate(NavigationRoute.PanelAddBySerial.toRouteForNavigation()){
                launchSingleTop = true
                popUpTo(NavigationRoute.PanelAddStart.route)
            }
            }
        )

        // Calls resetSuccess and nothing else, so this handler itself performs no navigation.
        ButtonNoBorders(
            text = stringResource(R.string.feature_back_to_main_scene),
            onClick = {
                viewModel.resetSuccess()
            }
        )

    }
}


@Composable
fun panelAddSuccessView(
    modifier: Modifier = Modifier,
    viewModel: PanelAddViewModel) {
    Column (
        modifier = modifier
            .fillMaxSize()
            .padding(top = 104.dp)
            .padding(horizontal = 32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(32.dp)
    ) {
        // Looks up the large icon resource from the panel type value held in the view model and
        // tints it with the theme's primary color.
        Image(
            painter = painterResource(id = DeviceIcons.largeDeviceIconRes(viewModel.getPanelType().value)),
            contentDescription = null,
            colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.primary)
        )

        Text(
            text = stringResource(R.string.feature_device_register_panel_success),
            modifier = Modifier.fillMaxWidth(),
            style = MaterialTheme.typography.headlineSmall,
            textAlign = TextAlign.Center,
        )

        // Uses the same resetSuccess call as the failure screen's back button, and there is no
        // navigate call in this handler either.
        ButtonSemiTransparentNew(
            text = stringResource(R.string.feature_go_to_panels_list),
            onClick = { viewModel.resetSuccess() }
        )
    }
}
