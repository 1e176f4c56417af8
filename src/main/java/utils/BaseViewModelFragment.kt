/*
 * Base for screens that build their view from a binding and their view model from a
 * subclass-supplied factory. On creation it first logs the screen entry and then registers a
 * back-press handler. It also replaces the content of R.id.container and gives access to the
 * database and the CMS preferences.
 */
package utils

import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import app.sap96.android.R
import app.sap96.android.base.AppDatabase
import app.splash.cmsPreferences

/** A screen with a view model from its factory and a view binding. */
abstract class BaseViewModelFragment<VM : ViewModel, B : ViewBinding, F : ViewModelProvider.Factory> : Fragment() {
    /**
     * Built on first access, which needs an attached fragment; the provider keeps it in this
     * fragment's store, so the factory is asked only when no model exists yet.
     */
    val viewModel: VM by lazy { ViewModelProvider(this, createViewModelFactory())[getViewModelClass()] }

    abstract fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): ViewBinding
    abstract fun getViewModelClass(): Class<VM>
    abstract fun createViewModelFactory(): ViewModelProvider.Factory
    abstract fun logScreenEntry()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logScreenEntry()
        // Tied to this fragment, so it handles presses only while the fragment is started and is
        // dropped when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, BackPressHandler(this, 0))
    }

    /**
     * inflateBinding must not attach the view, because the fragment manager adds the returned root
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflateBinding(inflater, container).root

    /** Leaves the screen: its activity finishes. */
    fun handleBackPress() {
        requireActivity().finish()
    }

    fun replaceFragment(fragment: Fragment) {
        // Not added to the back stack, so back does not return to this screen.
        requireActivity().supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }

    fun getRepository(): AppDatabase = DatabaseProvider().getDatabase(requireContext())

    fun getPreferences(): SharedPreferences = requireContext().cmsPreferences()
}
