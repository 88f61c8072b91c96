package org.dorbezo.mss

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import io.reactivex.rxjava3.disposables.Disposable

/**
 * The error and loading LiveData are written with setValue, so showError must be called on the
 * main thread.
 */
abstract class BaseViewModel(application: Application) : AndroidViewModel(application) {
    private var disposable: Disposable? = null
    val isLoading = MutableLiveData<Boolean>()
    val hasError = MutableLiveData(false)
    val errorMessage = MutableLiveData<String>()
    val isReady = MutableLiveData<Boolean>()

    override fun onCleared() {
        super.onCleared()
        disposable?.dispose()
    }

    val context: Context
        get() = getApplication()

    /**
     * Base function that takes the error message and defaults to null if no message
     * has been passed through. Updates the ViewModel's LiveData properties
     */
    protected fun showError(errorMessage: String? = null) {
        isLoading.value = false
        // A null message is stored as the text "null", because toString on a null reference
        // returns that string.
        this.errorMessage.value = errorMessage.toString()
        hasError.value = true
    }
}
