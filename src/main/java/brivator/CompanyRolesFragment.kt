/*
 * Container screen that sets the action bar title from the expected roles, loads the latest
 * application through CompanyRolesViewModel and puts a child screen into R.id.flAlarmStation. The
 * child is the alarm-station screen when the application is New or InProcess, and the company info
 * screen otherwise. Each emission of StatusSubjectHolder.statusSubject calls onFinish and loads
 * again, and the LiveData observer re-renders the result. Build it through create, because the
 * lateinit fields are read in onViewCreated and onDestroyView.
 */
package brivator

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.binding.AlarmStationHolderBinding
import app.ui2.EngineerFragment
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.kotlin.subscribeBy
import org.dorbezo.mss.R
import org.dorbezo.mss.model.ApplicationModel
import org.dorbezo.mss.model.ApplicationState
import org.dorbezo.mss.observeLiveData

/**
 * Фрагмент-контейнер: загружает последнюю заявку и показывает
 * либо фрагмент заявки, либо информацию о компаниях с ожидаемыми ролями.
 */
class CompanyRolesFragment : EngineerFragment() {

    /**
     * Holds the status subscription from observeApplicationChanges, which is disposed in
     * onDestroyView.
     */
    private var disposable: Disposable? = null
    private var binding: AlarmStationHolderBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView, because binding is null outside that
     * window and this throws.
     */
    private val holderBinding: AlarmStationHolderBinding
        get() = binding!!
    /**
     * Assigned in onViewCreated, so it cannot be used before the view exists.
     */
    lateinit var viewModel: CompanyRolesViewModel
    lateinit var onFinish: () -> Unit
    /**
     * create assigns these before the fragment is shown. Reading them unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var expectedCompanyRoles: List<CompanyRole>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = AlarmStationHolderBinding.inflate(inflater, container, false)
        return holderBinding.root
    }

    override fun onDestroyView() {
        // Disposing before the view is torn down stops a late status emission from calling
        // loadApplication on a dead view.
        disposable?.dispose()
        super.onDestroyView()
        binding = null
        // Runs every time the view is destroyed, in addition to each status emission.
        onFinish()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as? AppCompatActivity)?.supportActionBar?.setTitle(
            when {
                // The monitoring title appears only for a single-item list. For example,
                // [MONITORING_COMPANY, X] gets the generic affiliation title.
                expectedCompanyRoles.size == 1 &&
                        expectedCompanyRoles.contains(CompanyRole.MONITORING_COMPANY) -> getString(
                    R.string.feature_company_role_monitoring
                )

                else -> getString(R.string.feature_panel_additional_info_affiliation_company)
            }
        )
        setHasOptionsMenu(false)

        viewModel = ViewModelProvider(this)[CompanyRolesViewModel::class.java]
        reload()

        observeApplicationChanges()
    }

    private fun showAlarmStationFragment(model: ApplicationModel) {
        val result = ApplicationAlarmStationFragment.newInstance(model)

        // The transaction uses the activity's fragment manager, so R.id.flAlarmStation is resolved
        // in the activity's view hierarchy.
        activity?.supportFragmentManager
            ?.beginTransaction()
            ?.replace(
                R.id.flAlarmStation,
                result,
            )
            ?.commit()
    }

    /**
     * Показываем информацию о компаниях с ожидаемыми ролями.
     */
    private fun showCompanyInfoFragment() {
        val result = DorvoTiaFragment.newInstance(expectedCompanyRoles)

        activity?.supportFragmentManager
            ?.beginTransaction()
            ?.replace(
                R.id.flAlarmStation,
                result,
            )
            ?.commit()
    }

    private fun renderModel(model: ApplicationModel) {
        // Only New and InProcess show the alarm station. Every other state falls through to the
        // company info.
        when (model.applicationState) {
            ApplicationState.New,
            ApplicationState.InProcess,
                -> showAlarmStationFragment(model)

            else -> showCompanyInfoFragment()
        }
    }

    private fun refresh() {
        // The observer is registered before the load starts, so the load's result reaches
        // renderModel.
        observeViewModelState()
        viewModel.loadApplication()
    }

    private fun reload() {
        refresh()
    }

    private fun observeViewModelState() {
        viewModel.applicationLiveData.observeLiveData(viewLifecycleOwner) {
            // first is treated as a success flag, and second must then be non-null or the
            // assertion throws.
            if (it.first) {
                renderModel(it.second!!)
            } else {
                showCompanyInfoFragment()
            }
        }
    }

    private fun observeApplicationChanges() {
        // Errors are swallowed, and after an error the subscription stops receiving further
        // emissions.
        disposable = StatusSubjectHolder
            .statusSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    // do nothing
                },
                onNext = {
                    onFinish()
                    viewModel.loadApplication()
                }
            )
    }

    companion object Factory {
        fun create(
            expectedCompanyRoles: List<CompanyRole>,
            onFinish: () -> Unit,
        ): CompanyRolesFragment {
            val fragment = CompanyRolesFragment()

            fragment.expectedCompanyRoles = expectedCompanyRoles
            fragment.onFinish = onFinish

            return fragment
        }
    }
}
