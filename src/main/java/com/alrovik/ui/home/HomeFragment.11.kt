package com.alrovik.ui.home

import android.content.BroadcastReceiver
import android.content.IntentFilter
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.alrovik.data.adapter.RestaurantMenuAdapter
import com.alrovik.data.model.BusinessRestaurant
import com.alrovik.ui.base.Application
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@AndroidEntryPoint
class HomeFragment : Hilt_HomeFragment<ViewDataBinding, HomeViewModel>(), HomeNavigator {

    var restaurant: BusinessRestaurant? = null
    var menuAdapter: RestaurantMenuAdapter? = null

    override fun onResume() {
        super.onResume()
        // A null restaurant leaves the saved current restaurant as it was.
        restaurant?.let { myPreferences.saveCurrentRestaurant(it) }
        // A missing "is_dinein" argument or missing arguments bundle counts as dine-in closed.
        Application.setDineInOpen(arguments?.getBoolean("is_dinein") ?: false)
        if (!Application.isDineInOpen()) {
            // The QR code is dropped whenever dine-in is closed, so a stale code is not kept.
            qr_code = null
        }

        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            if (isAdded) {
                menuAdapter?.notifyDataSetChanged()
            }
        }

        // Registered only while resumed and unregistered in onStop, so "pushNotification"
        // broadcasts reach this fragment only while it is on screen.
        if (isAdded && broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(broadcastReceiver!!, IntentFilter(
                "pushNotification"))
        }

        checkAndUpdateCheckoutLayout()
        
        // Restore scroll position
        rvMenu?.post {
            // Posting waits until the list is laid out; a layout manager other than
            // LinearLayoutManager leaves the position unchanged.
            val layoutManager = rvMenu?.layoutManager as? androidx.recyclerview.widget.LinearLayoutManager
            layoutManager?.scrollToPosition(lastScrollPosition)
        }
    }

    override fun miniSnippetClick() {
    }

    override fun reservationClick() {

    }

    private var rvMenu: RecyclerView? = null
    private var lastScrollPosition: Int = 0

    private var broadcastReceiver: BroadcastReceiver? = null
    private var qr_code: String? = null

    override fun onStop() {
        if (isAdded && broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(requireContext())
                .unregisterReceiver(broadcastReceiver!!)
        }
        super.onStop()
    }

    override fun getBindingVariable(): Int {
        // 22 is the generated binding variable id the base class binds the view model to.
        return 22
    }

}
