/*
 * Shows a maintenance screen whose refresh button re-reads Firebase Remote Config and leaves the
 * screen once maintenance is over. btnRefresh, the only caller of readFirebaseConfig, shows the
 * spinner and forces a fresh fetch. fetchConfig then activates the values and, in its completion
 * listener, hides the spinner and picks the next screen. getViewModel registers this fragment as
 * the view model's navigator each time the view model is requested.
 */
package com.alrovik.ui.maintenance

import android.util.Log
import android.view.View
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.alrovik.R
import com.alrovik.databinding.FragmentMaintenanceBinding
import com.alrovik.ui.base.BaseFragment
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseFragment::class)
class Maintenance : Hilt_Maintenance<FragmentMaintenanceBinding, MaintenanceViewModel>(),
    MaintenanceNavigator {
    private val maintenanceViewModel: MaintenanceViewModel by viewModels()

    override fun getLayoutId(): Int {
        return R.layout.fragment_maintenance
    }

    override fun getViewModel(): MaintenanceViewModel {
            maintenanceViewModel.setNavigator(this)
            return maintenanceViewModel
        }

    override fun getBindingVariable(): Int = 27

    override fun setupUI() {
    }

    override fun setupObserver() {
    }

    override fun btnRefresh() {
        readFirebaseConfig()
    }

    private fun readFirebaseConfig() {
        // The spinner is shown here and hidden only in the completion listener, so it stays
        // visible while the fetch is in flight.
        viewDataBinding.progressMaintenance.visibility = View.VISIBLE
        val remoteConfig = Firebase.remoteConfig
        val configSettings = remoteConfigSettings {
            // A zero interval lets every refresh go to the server instead of reusing values cached
            // within the library's default fetch interval.
            minimumFetchIntervalInSeconds = 0
        }
        remoteConfig.setConfigSettingsAsync(configSettings)
        fetchConfig(remoteConfig)
    }

    private fun fetchConfig(
        remoteConfig: FirebaseRemoteConfig,
    ) {
        // The fetched values are activated before the getters below read them.
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener(requireActivity()) { task ->
                // The activity outlives this screen: a fetch that ends after the screen was left
                // (an earlier refresh already moved on) touches nothing.
                if (!isAdded || findNavController().currentDestination?.id != R.id.maintenance) return@addOnCompleteListener
                // The spinner is hidden whether or not the fetch succeeded.
                viewDataBinding.progressMaintenance.visibility = View.GONE
                // On a failed fetch nothing else happens: the user stays on this screen and can
                // refresh again.
                if (task.isSuccessful) {
                    val isInMaintenance = remoteConfig.getBoolean("is_in_maintenance")
                    Log.e("remoteConfig", "remoteConfig $isInMaintenance")

                    // A missing key reads as 0.0, so the screen is left only when maintenance is
                    // off and a version value is set. With 8.0 it goes to the update screen, and
                    // with 7.0 or 2.5 it goes to splash. With 0.0, or with maintenance on, it
                    // stays here.
                    if (!isInMaintenance &&
                        remoteConfig.getDouble("app_verion_individual") != 0.0
                    ) {
                        // A remote version above 7 sends the user to the update screen
                        if (remoteConfig.getDouble("app_verion_individual") > 7) {
                            findNavController().navigate(
                                MaintenanceDirections
                                    .actionMaintenanceToUpdate())
                        } else {
                            findNavController().navigate(
                                MaintenanceDirections
                                    .actionMaintenanceToSplash())
                        }
                    }
                }
            }
    }
}
