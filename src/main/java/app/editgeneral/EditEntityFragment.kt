package app.editgeneral

import app.adding.AddingDeviceFragment
import app.adding.DeleteEntityDialogFragment
import app.adding.SensorTestModeDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import org.dorbezo.mss.getColor
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import app.auth.DeviceStateGuard
import app.auth.DeviceType
import app.auth.FragmentNavigator
import app.auth.clearFragmentBackStack
import app.auth.getActivityFragmentManager
import app.cache.EntityChanges
import calibration.CalibrationDialogFragment
import commondialogs.ButtonViolet
import commondialogs.DialogHelper
import app.extender.EntityLabs
import app.extender.EntityNotifiers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import org.dorbezo.mss.R
import org.dorbezo.mss.model.CalibrationEntity
import org.dorbezo.mss.model.DeviceEntity
import org.dorbezo.mss.model.Entity
import org.dorbezo.mss.model.ModelHelper
import org.dorbezo.mss.model.NamedEntity
import org.dorbezo.mss.model.PanelSettings
import org.dorbezo.mss.model.Sensor
import org.dorbezo.mss.model.SettingType
import org.dorbezo.mss.model.SettingsObject
import org.dorbezo.mss.model.SettingsProvider
import org.dorbezo.mss.model.SignalEntity
import org.dorbezo.mss.model.TestableEntity
import org.dorbezo.mss.model.Updatable
import app.status.AntiMaskingMode
import app.status.DeviceStatus
import app.status.DeviceStatusEvaluator
import app.theme.AppTheme
import app.theme.StyledModifiers
import app.theme.ThemeColors.colorCream
import app.theme.ThemeColors.colorHaze
import app.theme.ThemeColors.colorIndigo
import app.theme.ThemeColors.colorMoss
import app.theme.ThemeColors.colorPeach
import app.theme.ThemeColors.colorPearl
import app.theme.ThemeColors.colorSalmon
import app.theme.ThemeColors.colorSilver
import app.theme.ThemeColors.colorSlate
import app.theme.ThemeColors.colorSteel
import app.theme.ThemeColors.colorWhite
import app.ui2.DeviceFragment

/**
 * Base class for entity view with fields for settings
 */
abstract class EditEntityFragment<T : Entity>(private val registering: Boolean = false) :
    DeviceFragment() {

    /**
     * When true, the action buttons at the bottom are replaced by a single continue button.
     */
    protected val isRegistering get() = registering

    private var disposables = CompositeDisposable()
    private var lifecycleObserver: LifecycleObserver = LifecycleEventObserver { _, _ -> }

    protected val entityState: MutableState<T?> = mutableStateOf(null)

    abstract fun findEntityByIndex(index: Int): T?

    abstract fun onEditEntity(entity: T)

    abstract fun activateEntity(entity: T)

    abstract fun onInstructionClick()

    abstract fun getHardwareVersion(): String?

    abstract fun getEntityColor(entity: T): Color

    abstract fun getEntityIcon(entity: T): Int

    abstract fun getSettingsProvider(): SettingsProvider<T>

    abstract fun getEntityStates(entity: T): List<ClickableItem>

    /**
     * This is a plain list, not Compose state. Its contents are drawn only when a change to
     * entityState recomposes MainContent.
     */
    protected val settingsList: MutableList<SettingsObject> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Nothing is composed while entityState is null, so the screen stays blank until an entity
        // is found.
        return ComposeView(requireContext()).apply {
            setContent {
                entityState.value?.let {
                    MainContent(it)
                }
            }
        }
    }

    protected fun openSettingDialog(entity: T, setting: SettingsObject) {
        // The options dialog is preferred and the alternative fragment is the fallback. When
        // neither is provided, the tap does nothing. Both are opened through runDeviceAction for
        // this entity.
        getSettingsProvider().provideOptionsDialog(entity, setting)?.run {
            runDeviceAction({ showDialogInActivity(this) }, entity)
        } ?: getSettingsProvider().provideAlternativeOptionsFragment(entity, setting)?.run {
            runDeviceAction({ showDialogInActivity(this) }, entity)
        }
    }

    protected fun openCalibrationDialog(entity: CalibrationEntity) {
        CalibrationDialogFragment.create(entity).also {
            showDialogInActivity(it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing here stops update callbacks from calling refreshEntity after the view is gone.
        disposables.clear()
        // Unregistering keeps the activity lifecycle from holding this fragment's observer after
        // the view is destroyed.
        activity?.lifecycle?.removeObserver(lifecycleObserver)
        (activity as? AppCompatActivity)?.supportActionBar?.setTitle(R.string.feature_panel_navigation_system)
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    protected fun refreshEntity() {
        // With no current entity the lookup uses -1. When the lookup returns null, the current
        // entity is kept and the screen shows its last known state.
        val newValue = findEntityByIndex(entityState.value?.index ?: -1)
        if (newValue != null) {
            // Null is assigned first so the state always registers a change, even when the new
            // entity equals the current one under the default structural equality. The labs update
            // their entity in place, so a copy is shown: the content skips a call with the same
            // instance and would keep the old values.
            entityState.value = null
            entityState.value = ModelHelper.copy(newValue)
        }
        // This runs on every refresh. showTestModeDialog checks fragment tags, so repeated
        // refreshes don't stack test dialogs.
        if (entityState.value is TestableEntity) {
            showTestModeDialog(entityState.value as TestableEntity)
        }
        // The action bar title follows the entity name on every refresh.
        if (entityState.value is NamedEntity) {
            (activity as? AppCompatActivity)?.supportActionBar?.title =
                (entityState.value as NamedEntity).buildName(requireContext())
        }
    }

    override fun onStart() {
        super.onStart()
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setHasOptionsMenu(false)
        refreshEntity()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The empty listener makes the root consume taps, so they don't reach views underneath
        // this fragment.
        view.setOnClickListener { }

        var index = -1
        // requireArguments throws when no arguments were set. A missing "index" key reads as 0, so
        // the -1 above is always overwritten.
        requireArguments().getInt("index").also {
            index = it
        }

        entityState.value = findEntityByIndex(index)
        // With no entity at this index, the fragment back stack is cleared instead of showing an
        // empty screen.
        if (entityState.value == null) {
            dismissDialogs()
        }

        registerLifecycleObserver()
        refreshEntity()

        // Settings are collected once per view from the entity found at creation. Later refreshes
        // only re-read their values and visibility.
        settingsList.clear()
        entityState.value?.let { entity ->
            settingsList.addAll(getSettingsProvider().getSettings(requireContext(), entity))
            // Updates for this entity and for groups both funnel into refreshEntity on the main
            // thread.
            disposables.add(subscribeToEntityUpdates(EntityNotifiers.getEntityNotifier(entity)))
        }
        disposables.add(subscribeToGroupUpdates())
    }

    private fun registerLifecycleObserver() {
        // When the activity stops, the back stack is cleared. The observer removes itself first,
        // so it reacts to a single ON_STOP.
        lifecycleObserver = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) {
                activity?.lifecycle?.removeObserver(lifecycleObserver)
                dismissDialogs()
            }
        }
        activity?.lifecycle?.addObserver(lifecycleObserver)
    }

    private fun dismissDialogs() {
        clearFragmentBackStack()
    }

    private fun showTestModeDialog(entity: TestableEntity) {
        val testValue = DeviceStatus.isTestValue(entity.operationMode)
        // A test dialog is shown only when none of these three tagged dialogs is open. The dialog
        // below is added under the first tag, which blocks later calls from adding another.
        val noDialogs = getActivityFragmentManager()?.findFragmentByTag("TestModeEntityDialogFragment") == null &&
                getActivityFragmentManager()?.findFragmentByTag("AwaitTestEntityDialogFragment") == null &&
                getActivityFragmentManager()?.findFragmentByTag("ProcessDialogFragment") == null
        // Entities without a signal count as linked, so only a SignalEntity with no signal
        // suppresses the dialog.
        val hasLink = (entity as? SignalEntity)?.isSignalPresent ?: true
        if (testValue && noDialogs && hasLink) {
            val userText = if (entity is NamedEntity) {
                entity.buildName(requireContext())
            } else
                getString(R.string.feature_device_name_none)
            val dialog = SensorTestModeDialog.newInstance(entity, userText)
            DialogHelper.showDialogFragmentNoStack(
                dialog,
                getActivityFragmentManager(),
                "TestModeEntityDialogFragment"
            )
        }
    }

    private fun showSessionDialog() {
        // The session screen replaces the contents of flSession only from within
        // guardArmedAndOnline's callback.
        DeviceStateGuard.guardArmedAndOnline(requireActivity()) {
            AddingDeviceFragment().apply {
                FragmentNavigator.clearAndReplaceFragment(
                    this,
                    this@EditEntityFragment.requireActivity().supportFragmentManager,
                    R.id.flSession
                )
            }
        }
    }

    private fun showEntityDialog(entity: T) {
        val userText = if (entity is NamedEntity) {
            entity.buildName(requireContext())
        } else
            getString(R.string.feature_device_name_none)
        DeleteEntityDialogFragment.newInstance(entity, userText)
            .also { showDialogInActivity(it) }
    }

    private fun subscribeToEntityUpdates(entityNotifier: EntityChanges<Int, T>): Disposable {
        // Per Rx semantics, an error ends this stream, so no further updates refresh the view
        // after it.
        return entityNotifier.updatedItems()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    // on error, no action
                },
                onNext = {
                    refreshEntity()
                })
    }

    private fun subscribeToGroupUpdates(): Disposable {
        val processor = EntityLabs.groupsLab.updatedItems()
        return processor.observeOn(AndroidSchedulers.mainThread()).subscribeBy(onNext = { refreshEntity() })
    }

    @Composable
    protected open fun MainContent(entity: T) {
        val context = LocalContext.current
        LazyColumn(
            modifier =
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            colorMoss,
                            colorIndigo
                        )
                    )
                )
        )
        {
            // Segment order: connection warning, test mode banner, icon, states, static info, then
            // calibration status.
            item {
                if (entity is SignalEntity && !entity.isSignalPresent) {
                    ConnectionLostSegment()
                }
                if (entity is TestableEntity) {
                    TestingSegment(entity)
                }
                ProductInfoSegment(entity)
                StateInfoSegment(entity)
                StaticInfoSegment(entity)
                // The status segment is hidden once calibration is done. The calibrate button
                // below is hidden only while calibration is in progress, so both show when
                // calibration is required.
                if (entity is CalibrationEntity && entity.calibrationState != null &&
                    entity.calibrationStateEnum != DeviceStatus.CalibrationState.AlreadyCalibrated
                ) {
                    CalibrationSegment(entity)
                }
            }
            if (entity is NamedEntity) {
                item {
                    val userText = if (entity.hasName) {
                        entity.buildName(context)
                    } else stringResource(R.string.feature_device_name_none)
                    // An unnamed entity shows a placeholder header, the pin-code hint text and a
                    // peach color.
                    val userName = (if (!entity.hasName)
                        stringResource(R.string.feature_panel_user_pin_code_set)
                    else "")
                    val color = (if (entity.hasName)
                        colorWhite else colorPeach)
                    FieldView(
                        onClick = { runDeviceAction({ onEditEntity(entity) }, entity) },
                        title = userText,
                        value = userName,
                        titleColor = color,
                        edges = if (settingsList.isNotEmpty())
                            setOf(EdgePosition.Bottom) else setOf()
                    )
                }
            }
            items(settingsList.size)
            { index ->
                val entries = settingsList[index]
                val set = mutableSetOf<EdgePosition>()
                // Every row except the last in settingsList gets a bottom border. Hidden rows
                // still count, so the last visible row keeps its border when a hidden row follows
                // it.
                if (index < settingsList.size - 1)
                    set.add(EdgePosition.Bottom)
                // A hidden setting still occupies its index but draws nothing.
                if (entries.getVisibility(entity)) {
                    val userHeader = entries.title
                    val userText = entries.getLocalizedValue(entity).orEmpty()
                    // valueColor is resolved through the fragment's resources; without it the
                    // value is tinted steel.
                    val color = if (entries.valueColor != null)
                        Color(
                            this@EditEntityFragment.getColor(
                                entries.valueColor
                            )
                        )
                    else colorSteel
                    val userIcon =
                        if (entries.type == SettingType.Special)
                            R.drawable.ic_settings_violet
                        else R.drawable.ic_edit_icon
                    FieldView(
                        modifier = Modifier.alpha(if (entries.isCurrentlyEditable(entity))
                            1F else 0.5F),
                        onClick = {
                            if (entries.isCurrentlyEditable(entity))
                                openSettingDialog(entity, entries)
                        },
                        title = userHeader,
                        value = userText,
                        icon = userIcon,
                        valueColor = color,
                        edges = set,
                    )
                }
            }
            item {
                // Panel settings get no buttons at all.
                if (entity !is PanelSettings) {
                    Spacer(modifier = Modifier.height(16.dp))
                    // During registration, only the continue button is shown; test, calibrate and
                    // delete are left out.
                    if (isRegistering)
                        ContinueRegistrationButton()
                    else {
                        if (entity is Sensor && entity.deviceType == DeviceType.SirenOutdoor) {
                            // outdoor sirens get no extra handling here
                        }
                        if (entity is TestableEntity) {
                            TestButton(entity)
                        }
                        if (entity is CalibrationEntity && entity.calibrationState != null &&
                            entity.calibrationStateEnum != DeviceStatus.CalibrationState.CalibrationInProgress
                        ) {
                            CalibrateButton(entity)
                        }
                        DeleteButton(entity)
                    }
                }
            }
        }
    }

    @Composable
    protected fun CalibrationSegment(entity: CalibrationEntity) {
        val calibrationState = entity.calibrationStateEnum
        Text(
            text =
            when (calibrationState) {
                // Any other calibration state yields empty text, still padded by 16 dp.
                DeviceStatus.CalibrationState.CalibrationInProgress -> stringResource(R.string.feature_calibration_progress)
                DeviceStatus.CalibrationState.CalibrationRequired -> stringResource(R.string.feature_calibration_required)
                else -> ""
            },
            modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 16.dp),
            color = if (calibrationState ==
                DeviceStatus.CalibrationState.CalibrationRequired
            )
                colorSalmon else colorCream,
            fontSize = 22.sp,
            textAlign = TextAlign.Center
            )
    }

    @Composable
    protected fun ProductInfoSegment(entity: T) {
        val interactionSource = remember { MutableInteractionSource() }
        Box(
            modifier =
            Modifier
                .wrapContentHeight()
                .fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            // The entity icon is decorative and has an empty content description. Only the info
            // icon next to it is clickable.
            Icon(
                painter = painterResource(getEntityIcon(entity)),
                "",
                modifier = Modifier
                    .padding(vertical = 16.dp)
                    .fillMaxWidth(),
                tint = getEntityColor(entity),
            )
            Icon(
                painter = painterResource(R.drawable.ic_about),
                contentDescription = stringResource(R.string.base_instruction),
                modifier = Modifier
                    .padding(16.dp)
                    .size(33.dp)
                    .clickable(
                        interactionSource, ripple(bounded = true),
                        onClick =
                            { onInstructionClick() }),
                tint = colorWhite,
            )
        }
    }

    @Composable
    protected fun TestingSegment(entity: TestableEntity) {
        val testType = DeviceStatus.findTestType(entity.operationMode)
        // Normal mode shows nothing. Both signal test types share one message.
        if (testType != DeviceStatus.TestType.Normal) {
            Text(
                text =
                when (testType) {
                    DeviceStatus.TestType.TestAction -> stringResource(R.string.feature_operation_mode_active_default_trigger)
                    DeviceStatus.TestType.TestSignalGrade2,
                    DeviceStatus.TestType.TestSignal -> stringResource(R.string.feature_operation_mode_active_default_signal)
                    else -> ""
                },
                modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                color = colorSalmon,
                fontSize = 22.sp,
                textAlign = TextAlign.Center
            )
        }
    }

    @Composable
    protected fun ConnectionLostSegment() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.feature_panel_alarm_server_connection_trouble),
                color = colorSalmon,
                fontSize = 18.sp
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = stringResource(R.string.feature_device_states_info_unknown),
                modifier = Modifier.fillMaxWidth(),
                color = colorWhite,
                fontSize = 16.sp,
                textAlign = TextAlign.Center
            )
        }
    }

    @Composable
    protected fun StateInfoSegment(entity: T) {
        val entityStates = getEntityStates(entity)
        // With no states, the whole row is omitted.
        if (entityStates.isNotEmpty()){
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .padding(horizontal = 16.dp)
                    .background(
                        color = colorSlate,
                        shape = RoundedCornerShape(5.dp)
                    )
                    .padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                entityStates.forEach {
                    Column(
                        modifier = (if (it.onClick != null) Modifier
                            .background(
                                color = colorSilver.copy(alpha = .3f),
                                shape = RoundedCornerShape(5.dp)
                            )
                            .clickable( onClick = { it.onClick?.invoke() })
                        else Modifier)
                            .height(66.dp)
                            .width(54.dp)
                            .let { modifier ->
                                if (it.onClick != null) modifier.padding(vertical = 4.dp) else modifier
                            },
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        when (it) {

                            is IconInfo -> {
                                // The icon and the text each take weight 1, so they split the cell
                                // height evenly.
                                Icon(
                                    painter = painterResource(id = it.icon),
                                    contentDescription = it.value ?: "",
                                    modifier = Modifier.weight(1f),
                                    tint = it.tint ?: Color.Unspecified
                                )
                                Text(
                                    text = it.value ?: "",
                                    modifier = Modifier.weight(1f),
                                    color = colorWhite, fontSize = 12.sp, textAlign = TextAlign.Center
                                )
                            }
                            is AnnotatedInfo -> {
                                Text(text = it.value ?: AnnotatedString(""), modifier = Modifier.weight(1f))
                            }
                        }
                    }
                }
            }
        }
    }

    @Composable
    protected fun StaticInfoSegment(entity: T) {
        val context = LocalContext.current
        var texts = ""
        // Produces "<title>\n<serial> | <firmware label>: <version>". A null version is dropped by
        // filterNotNull, leaving "<title>\n<serial>". A null serial is formatted as 0. While an
        // Updatable is updating, the await text replaces the version.
        if (entity is DeviceEntity) {
            texts =
                "" + DeviceStatusEvaluator.deviceTitle(context, entity.type, entity.index) + "\n" +
                        listOf(
                        DeviceStatusEvaluator.formatSerial(entity.serial ?: 0),
                        entity.version?.run {
                            if (entity is Updatable && entity.isBeingUpdated)
                                "${getString(R.string.feature_device_version_firmware)}: " +
                                        stringResource(R.string.feature_panel_firmware_await_comment)
                            else
                                "${getString(R.string.feature_device_version_firmware)}: $this"
                        }
                    ).filterNotNull().joinToString(" | ")
        }
        // The hardware line is appended for any entity. For a non-device entity the text then
        // starts with a newline.
        if (getHardwareVersion() != null) {
            texts += "\n" + stringResource(id = R.string.feature_device_version_hardware) + ": " + getHardwareVersion()
        }

        Text(
            text = texts,
            modifier = Modifier
                .padding(vertical = 16.dp)
                .fillMaxWidth(),
            color = colorPearl,
            fontSize = 16.sp,
            textAlign = TextAlign.Center,
            lineHeight = 26.sp
        )
    }

    @Composable
    protected fun CalibrateButton(entity: CalibrationEntity) {
        AppTheme {
            ButtonViolet(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .padding(bottom = 16.dp),
                text = stringResource(R.string.feature_calibration_submit_button),
                enabled = entity is Sensor && !listOf(
                    null,
                    AntiMaskingMode.Disabled.value
                ).contains(entity.antiMasking),
                disabled = false,
                onClick = { runDeviceAction({ openCalibrationDialog(entity) }, entity) }
            )
        }
    }

    @Composable
    protected fun TestButton(entity: T) {
        AppTheme {
            ButtonViolet(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .padding(bottom = 16.dp),
                text = stringResource(
                    R.string.feature_operation_mode_title_activate
                ),
                enabled = true,
                disabled = false,
                onClick = { runDeviceAction({ activateEntity(entity) }, entity) }
            )
        }
    }

    @Composable
    protected fun DeleteButton(entity: T) {
        Button(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .padding(bottom = 16.dp)
                .fillMaxWidth()
                .height(50.dp),
            onClick = {
                DeviceStateGuard.guardEditable(requireActivity()) {
                    // The delete dialog is opened only from within guardEditable's callback.
                    showEntityDialog(entity)
                }
            },
            elevation = null,
            shape = CircleShape,
            border = BorderStroke(1.dp, colorWhite),
            colors = ButtonDefaults.buttonColors(backgroundColor = colorHaze),
            content = EditEntityFragmentSingletons.deleteButtonContent
        )
    }

    @Composable
    protected fun ContinueRegistrationButton() {
        with(StyledModifiers) {
            Modifier
                .padding(horizontal = 16.dp)
                .padding(bottom = 16.dp)
                .fillMaxWidth()
                .height(50.dp)
                .backgroundWithAlpha()
        }.run {
            Button(
                modifier = this,
                onClick = { showSessionDialog() },
                elevation = null,
                content = EditEntityFragmentSingletons.continueButtonContent
            )
        }
    }
}
