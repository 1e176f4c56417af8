package app.splash

import android.os.Bundle
import androidx.fragment.app.Fragment
import utils.BackPressHandler

/** A screen whose back press BackPressHandler serves with the given type. */
open class ScreenFragment(private val backPressType: Int) : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requireActivity().onBackPressedDispatcher.addCallback(this, BackPressHandler(this, backPressType))
    }
}
