/*
 * Shows the signed-in user's profile: a greeting, profile completion, wallet amount, points,
 * avatar and a menu of destinations, and lets the user replace or remove the avatar. The layout
 * and binding class depend on Application.currentTheme, and initView copies the needed views out
 * of whichever binding is active into nullable fields, so later code treats every theme alike.
 * setupUI either sends a signed-out user to login or requests the user details; the observers then
 * store the details, request referral data and rebuild the menu through setUpMenu. An avatar
 * change runs checkGallaryPermission, then the pickImage dialog, then the camera or photo-picker
 * launcher, then updateProfile, and a successful upload triggers a new fetch. The filePicker flag
 * is shared by these steps and onResume.
 */
package com.alrovik.ui.profile

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.bumptech.glide.Glide
import com.alrovik.R
import com.alrovik.common.CommonFunctions
import com.alrovik.common.Constants
import com.alrovik.common.FileUtil
import com.alrovik.data.adapter.ProfileMenuAdapter
import com.alrovik.data.local.data_source.Status
import com.alrovik.data.model.ProfileMenu
import com.alrovik.data.model.UserDetails
import com.alrovik.databinding.FragmentProfileBinding
import com.alrovik.databinding.FragmentProfileFoodgoBinding
import com.alrovik.databinding.FragmentProfileGogrubzBinding
import com.alrovik.interfaces.RecyclerViewItemClickListener
import com.alrovik.ui.base.Application
import com.alrovik.ui.base.BaseFragment
import com.alrovik.ui.nointernet.NoInternetActivity
import com.alrovik.utils.EventObserver
import com.alrovik.utils.Validators
import com.alrovik.utils.saveBitmapToFile
import com.alrovik.utils.showToast

import dagger.hilt.android.AndroidEntryPoint

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Hilt generates Hilt_ProfileFragment from this annotation, so the class extends that generated
 * base, which in turn extends BaseFragment. Implementing ProfileNavigator is what lets
 * getViewModel register this fragment with the view model.
 */
@AndroidEntryPoint(BaseFragment::class)
class ProfileFragment :
        Hilt_ProfileFragment<ViewDataBinding, ProfileViewModel>(),
        ProfileNavigator {
    /**
     * Runtime permissions checked before the avatar picker opens on releases below API 33;
     * checkGallaryPermission reads them through requiredPermissions.
     */
    private val storge_permissions =
            arrayOf(
                    Manifest.permission.CAMERA
            )
    /**
     * Used instead of storge_permissions from API 33 (TIRAMISU) on. Both arrays hold only the
     * camera permission, so either branch asks for the same thing.
     */
    var storge_permissions_33 =
            arrayOf(
                    Manifest.permission.CAMERA
            )
    /**
     * These view fields are filled by initView from the active theme's binding. Each stays null
     * when that theme's layout has no such view or the theme name is not recognised, which is why
     * every use goes through ?. or an explicit null check.
     */
    private var rvProfile: RecyclerView?=null
    private var llData:LinearLayout?=null
    private var llLoading:LinearLayout?=null
    private var llProfileMenu:LinearLayout?=null
    private var lodingView: LottieAnimationView?=null
    private var pbLoading:ProgressBar?=null
    private var pbTime:ProgressBar?=null
    private var tvScreenTitle:TextView?=null
    private var tvProfileCompletion:TextView?=null
    private var ivUserImage:CircleImageView?=null
    private var tvCurrency:TextView?=null
    private var tvPoints:TextView?=null
    private var tvCredit:TextView?=null
    private var ll_EditProfile:LinearLayout?=null
    private var tvEditProfile:TextView?=null
    private var tvCompleteProfile:TextView?=null
    private var tvUserProfilename:TextView?=null
    private var tvLoyalityPoint:TextView?=null
    /**
     * Must run before any of the view fields are read; setupUI calls it first. getLayoutId
     * inflates the default layout for theme1, so the unconditional cast in getTheme1 matches it,
     * while theme2 and theme3 use safe casts and yield null on a mismatch. Any theme name other
     * than the three leaves every field null.
     */
    fun initView(){
        val currentTheme = Application.currentTheme
        rvProfile = when (currentTheme) {
            "theme1" -> getTheme1().rvProfile
            "theme2" -> getTheme2()?.rvProfile
            "theme3" -> getTheme3()?.rvProfile
            else -> null
        }
        lodingView = when (currentTheme) {
            "theme1" -> getTheme1().lodingView
            "theme2" -> getTheme2()?.lodingView
            "theme3" -> getTheme3()?.lodingView
            else -> null
        }
        ivUserImage = when (currentTheme) {
            "theme1" -> getTheme1().ivUserImage
            "theme2" -> getTheme2()?.ivUserImage
            "theme3" -> getTheme3()?.ivUserImage
            else -> null
        }
        pbLoading = when (currentTheme) {
            "theme1" -> getTheme1().pbLoading
            "theme2" -> getTheme2()?.pbLoading
            "theme3" -> getTheme3()?.pbLoading
            else -> null
        }
        pbTime = when (currentTheme) {
            "theme1" -> getTheme1().pbTime
            "theme2" -> getTheme2()?.pbTime
            "theme3" -> getTheme3()?.pbTime
            else -> null
        }
        llLoading = when (currentTheme) {
            "theme1" -> getTheme1().llLoading
            "theme2" -> getTheme2()?.llLoading
            "theme3" -> getTheme3()?.llLoading
            else -> null
        }
        // Only the theme3 layout provides this container, so for the other themes every visibility
        // change made to llProfileMenu in the observers does nothing.
        llProfileMenu = when (currentTheme) {
            "theme3" -> getTheme3()?.llProfileMenu
            else -> null
        }
        llData = when (currentTheme) {
            "theme1" -> getTheme1().llData
            "theme2" -> getTheme2()?.llData
            "theme3" -> getTheme3()?.llData
            else -> null
        }
        tvScreenTitle = when (currentTheme) {
            "theme1" -> getTheme1().tvScreenTitle
            "theme2" -> getTheme2()?.tvScreenTitle
            "theme3" -> getTheme3()?.tvScreenTitle
            else -> null
        }
        tvUserProfilename = when (currentTheme) {
            "theme1" -> getTheme1().tvUserProfilename
            "theme2" -> getTheme2()?.tvUserProfilename
            "theme3" -> getTheme3()?.tvUserProfilename
            else -> null
        }
        tvLoyalityPoint = when (currentTheme) {
            "theme1" -> getTheme1().tvLoyalityPoint
            "theme2" -> getTheme2()?.tvLoyalityPoint
            "theme3" -> getTheme3()?.tvLoyalityPoint
            else -> null
        }
        tvPoints = when (currentTheme) {
            "theme1" -> getTheme1().tvPoints
            "theme2" -> getTheme2()?.tvPoints
            "theme3" -> getTheme3()?.tvPoints
            else -> null
        }
        tvEditProfile = when (currentTheme) {
            "theme1" -> getTheme1().tvEditProfile
            "theme2" -> getTheme2()?.tvEditProfile
            "theme3" -> getTheme3()?.tvEditProfile
            else -> null
        }
        tvProfileCompletion = when (currentTheme) {
            "theme1" -> getTheme1().tvProfileCompletion
            "theme2" -> getTheme2()?.tvProfileCompletion
            "theme3" -> getTheme3()?.tvProfileCompletion
            else -> null
        }
        tvCompleteProfile = when (currentTheme) {
            "theme1" -> getTheme1().tvCompleteProfile
            "theme2" -> getTheme2()?.tvCompleteProfile
            "theme3" -> getTheme3()?.tvCompleteProfile
            else -> null
        }

        tvCredit = when (currentTheme) {
            "theme1" -> getTheme1().tvCredit
            "theme2" -> getTheme2()?.tvCredit
            "theme3" -> getTheme3()?.tvCredit
            else -> null
        }
        ll_EditProfile = when (currentTheme) {
            "theme1" -> getTheme1().llEditProfile
            "theme2" -> getTheme2()?.llEditProfile
            "theme3" -> getTheme3()?.llEditProfile
            else -> null
        }
        tvCurrency = when (currentTheme) {
            "theme1" -> getTheme1().tvCurrency
            "theme2" -> getTheme2()?.tvCurrency
            "theme3" -> getTheme3()?.tvCurrency
            else -> null
        }
    }
    /**
     * Built once in setAdapters. setUpMenu calls notifyDataSetChanged through !!, so the adapter
     * has to exist before any user-details or referral result is handled.
     */
    private var adapter: ProfileMenuAdapter? = null
    /**
     * The adapter receives this very list, so setUpMenu clears and refills it in place and then
     * notifies the adapter; the adapter sees the new entries without being rebuilt.
     */
    private val profileMenus = ArrayList<ProfileMenu>()
    /**
     * Scoped to this fragment by viewModels(); getViewModel hands this same instance to the base
     * class.
     */
    private val profileViewModel: ProfileViewModel by viewModels()
    /**
     * Casts the base binding to the class that matches each layout in getLayoutId. Only getTheme1
     * casts unconditionally and throws ClassCastException on a mismatch; getTheme2 and getTheme3
     * return null instead.
     */
    private fun getTheme1() = viewDataBinding as FragmentProfileBinding
    private fun getTheme2() = viewDataBinding as? FragmentProfileGogrubzBinding
    private fun getTheme3() = viewDataBinding as? FragmentProfileFoodgoBinding

    /**
     * Null until the first user fetch succeeds; then read back from preferences after every
     * successful fetch, and edited locally when the avatar is removed. While it is null,
     * (loggedInUser?.id).toString() gives the text null.
     */
    private var loggedInUser: UserDetails? = null
    /**
     * Set to true at both avatar entry points right before checkGallaryPermission, so it is
     * already set when a permission dialog, picker or camera activity takes over the screen.
     */
    private var filePicker = false
    /**
     * Registers the fragment as navigator on every call, then returns the fragment-scoped
     * instance.
     */
    override fun getViewModel(): ProfileViewModel {
        profileViewModel.setNavigator(this)
        return profileViewModel
    }

    override fun getBindingVariable(): Int = 35

    /**
     * Chooses the layout that initView and the getTheme casts expect. theme1 and any unrecognised
     * theme name both get fragment_profile.
     */
    override fun getLayoutId(): Int {
        return when (Application.currentTheme) {
            "theme2" -> R.layout.fragment_profile_gogrubz
            "theme3" -> R.layout.fragment_profile_foodgo
            else -> R.layout.fragment_profile
        }
    }


    /**
     * With no stored user it navigates to login and never builds the adapter or fetches anything.
     * Otherwise it starts the user fetch and then builds the adapter and click listeners; the
     * fetch result is handled later by the lvGetUserDetails observer. Exceptions, such as a
     * navigation failure, are printed and swallowed.
     */
    override fun setupUI() {
        initView()
        try {
            if (myPreferences.loggedInUserDetails == null) {
                findNavController().navigate(ProfileFragmentDirections.actionProfileToLogin())
            } else {
                fetchProfile()
                setAdapters()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Wires the menu list, tints the loading animation, sets the title text and attaches the two
     * click handlers. The list starts empty and is filled by setUpMenu once user or referral data
     * arrives.
     */
    private fun setAdapters() {
        adapter = ProfileMenuAdapter(
                profileMenus,
                object : RecyclerViewItemClickListener {
                    override fun onItemClick(position: Int, data: Any) {
                        manageProfileClick(data)
                    }
                })
        rvProfile?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        rvProfile?.isNestedScrollingEnabled = false
        rvProfile?.adapter = adapter

        // The KeyPath "**" matches every layer of the animation, so the callback tints the whole
        // animation with restaurant_primary; SRC_ATOP keeps each layer's own alpha and replaces
        // only its colour.
        lodingView?.addValueCallback(
                KeyPath("**"), LottieProperty.COLOR_FILTER
        ) {
            PorterDuffColorFilter(ContextCompat.getColor(requireActivity(), R.color.restaurant_primary), PorterDuff.Mode.SRC_ATOP)
        }

        tvScreenTitle?.visibility=View.VISIBLE
        tvScreenTitle?.text="Profile"

        ll_EditProfile?.setOnClickListener {
            // With no image yet, the edit tap goes straight to picking one. Otherwise the user
            // first chooses between edit and remove. Before the user details have loaded, there is
            // no image to remove yet.
            if (Validators.isNullOrEmpty(loggedInUser?.image_url)) {
                filePicker = true

            // Opens the picker at once only when every permission is already granted; otherwise
            // checkGallaryPermission starts a request and onRequestPermissionsResult opens the
            // picker after a grant.
            if (checkGallaryPermission()) {
                    pickImage()

                }
            } else {
                showEditRemoveProfile()
            }
        }

        // Leads to the same edit screen as the My Details menu entry. updateViews hides this link
        // once completion reaches exactly 100.
        tvCompleteProfile?.setOnClickListener {
            try {

                findNavController().navigate(ProfileFragmentDirections.actionProfileToProfileedit())

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    private fun requiredPermissions(): Array<String> {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) storge_permissions_33 else storge_permissions
    }

    /**
     * Routes a menu tap by comparing the entry title with the titles setUpMenu creates, ignoring
     * case; a title with no match does nothing, so renaming an entry there without changing this
     * when silently breaks its navigation. Order History and Dine in History share one
     * destination, told apart by its boolean argument, false and true. The cast to ProfileMenu
     * sits outside the try, so any other payload throws instead of being printed.
     */
    private fun manageProfileClick(data: Any?) {
        val menu = data as ProfileMenu
        try {
            when {
                menu.title.equals("my details",true) -> {
                    findNavController().navigate(ProfileFragmentDirections.actionProfileToProfileedit())
                }
                menu.title.equals("order history",true) -> {
                    findNavController().navigate(ProfileFragmentDirections.actionProfileToOrderhistory(false))
                }
                menu.title.equals("dine in history",true) -> {
                    findNavController().navigate(ProfileFragmentDirections.actionProfileToOrderhistory(true))
                }
                menu.title.equals("reservation history",true) -> {
                    findNavController().navigate(ProfileFragmentDirections.actionProfileToReservationHistory())
                }
                menu.title.equals("address book",true) -> {
                    findNavController().navigate(ProfileFragmentDirections.actionProfileToAddressBook())
                }
                menu.title.equals("rewards",true) -> {
                    findNavController().navigate(ProfileFragmentDirections.actionProfileToRewards())
                }
                menu.title.equals("wallet",true) -> {
                    findNavController().navigate(ProfileFragmentDirections.actionProfileToWallet())
                }
                menu.title.equals("credit",true) -> {
                    findNavController().navigate(ProfileFragmentDirections.actionProfileToCredit())
                }
            }
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * setItems shows the items array, so a tap at index 0 means edit and index 1 means remove,
     * matching the when below.
     */
    private fun showEditRemoveProfile() {
        val builder = androidx.appcompat.app.AlertDialog.Builder(requireActivity())
        val items = arrayOf<CharSequence>("Edit profile picture", "Remove profile picture")
        val adapter = ArrayAdapter<String>(requireActivity(),
                android.R.layout.select_dialog_singlechoice)
        adapter.add("Remove profile picture")
        adapter.add("Edit profile picture")


        builder.setItems(items) { _, item ->
            when (item) {
                0 -> {
                    // Edit follows the same path as the first-time tap on the edit area: mark the
                    // picker flow active, then open the picker now or after the permission result.
                    filePicker = true
                if (checkGallaryPermission()) {
                    pickImage()
                    }
                }
                1 -> {
                    removeProfileImage()
                }
            }
        }
        builder.show()

    }

    /**
     * The result arrives on lvRemoveProfileImage, whose success clears image_url locally and
     * redraws without fetching the user again.
     */
    private fun removeProfileImage() {
        profileViewModel.executeRemoveImage((loggedInUser?.id).toString())
    }

    /**
     * The result arrives on lvGetUserDetails. Called from setupUI, from onResume when no picker
     * flow is active, and after a successful avatar upload.
     */
    private fun fetchProfile() {
        profileViewModel.executeGetUser()
    }

    /**
     * Registers four observers bound to the fragment's own lifecycle. Three of them wrap their
     * handler in EventObserver; the referral observer receives each result directly.
     */
    override fun setupObserver() {
        profileViewModel.lvGetUserDetails.observe(this, EventObserver {
            when (it.status) {
                Status.LOADING -> {
                    llLoading?.visibility = View.VISIBLE
                }
                // loggedInUser is read back from preferences after saving rather than taken from
                // it.data, so it holds whatever saveLoggedInUserDetails stored. The referral
                // request starts before updateViews, and both end in setUpMenu, so the menu is
                // built now and rebuilt once referral data arrives.
                Status.SUCCESS -> {
                    llLoading?.visibility = View.GONE
                    myPreferences.saveLoggedInUserDetails(it.data)
                    loggedInUser = myPreferences.loggedInUserDetails
                    fetchRewards()
                    updateViews()
                }
                else -> {
                    llLoading?.visibility = View.GONE
                    showToast(it.message, requireActivity())
                    if (it.message != null) {
                        if (!CommonFunctions.isConnected(requireActivity())) {
                            val intent = Intent(
                                    requireActivity(),
                                    NoInternetActivity::class.java
                            )
                            startActivityForResult(intent, 404)
                        }
                    }

                }
            }
        })

        // While the upload runs, the profile content is hidden behind the shared progress dialog;
        // both success and failure restore it. Success clears filePicker, so later resumes refetch
        // again, and requests the user anew so the new image_url is shown.
        profileViewModel.lvUpdateProfile.observe(this, EventObserver {
            when (it.status) {
                Status.LOADING -> {
                    // The activity?.let guard skips the UI change when the fragment is detached;
                    // runOnUiThread runs the block at once when the caller is already on the main
                    // thread.
                    activity?.let {
                        requireActivity().runOnUiThread(Runnable {
                            progressDialog.show()
                            llData?.visibility=View.GONE
                            llProfileMenu?.visibility=View.GONE
                        })
                    }
                }
                Status.SUCCESS -> {
                    activity?.let {
                        requireActivity().runOnUiThread(Runnable {
                            progressDialog.dismiss()
                            llData?.visibility=View.VISIBLE
                            llProfileMenu?.visibility=View.VISIBLE
                        })
                    }
                    filePicker = false
                    showToast("Profile updated successfully", requireActivity())
                    fetchProfile()
                }
                else -> {
                    showToast(it.message, requireActivity())
                    activity?.let {
                        requireActivity().runOnUiThread(Runnable {
                            progressDialog.dismiss()
                            llData?.visibility=View.VISIBLE
                            llProfileMenu?.visibility=View.VISIBLE
                        })
                    }
                    if (it.message != null) {
                        if (!CommonFunctions.isConnected(requireActivity())) {
                            val intent = Intent(
                                    requireActivity(),
                                    NoInternetActivity::class.java
                            )
                            startActivityForResult(intent, 404)
                        }
                    }
                }
            }
        })

        // Nothing changes on LOADING. On success the image is cleared in memory and in
        // preferences, and updateViews shows the placeholder without a network fetch. The !!
        // relies on removal being offered only from the branch where loggedInUser?.image_url
        // passed the Validators check, which needs a loaded user.
        profileViewModel.lvRemoveProfileImage.observe(this, EventObserver {
            when (it.status) {
                Status.LOADING -> {

                }
                Status.SUCCESS -> {
                    showToast("Profile picture removed", requireActivity())
                    loggedInUser!!.image_url = null
                    myPreferences.saveLoggedInUserDetails(loggedInUser)
                    updateViews()
                }
                else -> {
                    showToast(it.message, requireActivity())
                    if (it.message != null) {
                        if (!CommonFunctions.isConnected(requireActivity())) {
                            val intent = Intent(
                                    requireActivity(),
                                    NoInternetActivity::class.java
                            )
                            startActivityForResult(intent, 404)
                        }
                    }
                }
            }
        })

        // Hides the menu while referral data loads. Success stores the referral first so that the
        // Rewards check in setUpMenu sees it; failure rebuilds the menu from whatever referral was
        // stored earlier.
        profileViewModel.lvGetReferral.observe(this){
            when (it.status) {
                Status.LOADING -> {
                    llLoading?.visibility = View.VISIBLE
                    llProfileMenu?.visibility = View.GONE
                }
                Status.SUCCESS -> {
                    llLoading?.visibility = View.GONE
                    llProfileMenu?.visibility = View.VISIBLE
                    myPreferences.saveReferral(it.data)
                    setUpMenu()
                }
                else -> {
                    llLoading?.visibility = View.GONE
                    llProfileMenu?.visibility = View.VISIBLE
                    if (it.message != null) {
                        if (!CommonFunctions.isConnected(requireActivity())) {
                            val intent = Intent(
                                    requireActivity(),
                                    NoInternetActivity::class.java
                            )
                            startActivityForResult(intent, 404)
                        }
                    }
                    setUpMenu()
                }
            }
        }
    }

    /**
     * Called only after a successful user fetch; its result arrives on lvGetReferral.
     */
    private fun fetchRewards() {
        profileViewModel.executeGetReferrals()
    }

    /**
     * Fills the header from loggedInUser and always rebuilds the menu afterwards, even when the
     * user is still null. Example: a completion of 60 fills the bar to 60, shows Profile is 60%
     * completed and keeps the complete-profile link visible; only exactly 100 hides it.
     */
    private fun updateViews() {
        activity?.let {
            requireActivity().runOnUiThread(Runnable {
                llLoading?.visibility = View.GONE
            })
        }
        if (loggedInUser != null) {
            pbTime?.progress = CommonFunctions.getProfilePercentage(loggedInUser!!)
            // String concatenation turns a null name part into the text null rather than dropping
            // it.
            tvUserProfilename?.text = "Hi, " + loggedInUser!!.first_name + " " + loggedInUser!!.last_name
            // Only the theme2 binding has an email view, so it is reached through getTheme2
            // instead of a shared field.
            if (Application.currentTheme == "theme2") {
                getTheme2()?.tvUserProfileEmail?.text = loggedInUser!!.username.toString()
            }
            tvProfileCompletion?.text ="Profile is " +
                    CommonFunctions.getProfilePercentage(loggedInUser!!).toString() + "% completed"
            // The currency symbol is prefixed to Application.format's output for wallet_amount;
            // points are shown as a plain number.
            tvCurrency?.text =
                    Application.currencySymbol + Application.format(loggedInUser!!.wallet_amount)
            tvPoints?.text = (loggedInUser!!.total_earn_point).toString() + ""
            if (CommonFunctions.getProfilePercentage(loggedInUser!!) == 100) {
                tvCompleteProfile?.visibility = View.GONE
            } else {
                tvCompleteProfile?.visibility = View.VISIBLE
            }
            // Glide loads into ivUserImage through !!, so this branch needs the active layout to
            // provide that view; the activity check keeps requireActivity from throwing on a
            // detached fragment.
            if (!Validators.isNullOrEmpty(loggedInUser!!.image_url)) {
                if (activity != null) {
                    Glide.with(requireActivity())
                        .load(loggedInUser!!.image_url)
                        .placeholder(R.drawable.user_profile_image_placeholder)
                        .error(R.drawable.user_profile_image_placeholder)
                        .into(ivUserImage!!)
                }
            } else {
                ivUserImage?.setImageResource(R.drawable.user_profile_image_placeholder)
            }
        }
        setUpMenu()
    }

    /**
     * Rebuilds the whole list on each call, so repeated calls never duplicate entries. Order: My
     * Details, Order History, Dine in History when the opened restaurant allows dine-in,
     * Reservation History when its restaurant_booktable is yes, Address Book, Rewards when the
     * stored referral_option is yes, Wallet, then Credit. Every yes comparison ignores case, and
     * titles must stay in step with manageProfileClick.
     */
    private fun setUpMenu() {
        profileMenus.clear()
        profileMenus.add(ProfileMenu("My Details", com.alrovik.R.drawable.icon_profile))
        profileMenus.add(ProfileMenu("Order History", com.alrovik.R.drawable.icon_order_history))
        if (Application.openedRestaurantDetails!=null && Application.openedRestaurantDetails!!.dine_in){
            profileMenus.add(ProfileMenu("Dine in History", com.alrovik.R.drawable.icon_dinein_history))
            }
        if (Application.openedRestaurantDetails!=null && Application.openedRestaurantDetails!!.restaurant_booktable.equals("yes",true)){
        profileMenus.add(ProfileMenu("Reservation History", com.alrovik.R.drawable.icon_reservation))
        }
        profileMenus.add(ProfileMenu("Address Book", com.alrovik.R.drawable.icon_address_book))
        if (myPreferences.referral!=null && myPreferences.referral!!.referral_option.equals("yes",true))
            profileMenus.add(ProfileMenu("Rewards", com.alrovik.R.drawable.icon_rewards))
        profileMenus.add(ProfileMenu("Wallet", com.alrovik.R.drawable.icon_wallet))

        // Credit needs an opened restaurant, site settings with wallet_available yes, and wallet
        // payment allowed for either normal or dine-in orders. Example: wallet_available YES,
        // wallet_payment no, dinein_wallet_payment yes adds Credit. The brace-less ifs govern only
        // the single add below them.
        if (Application.openedRestaurantDetails!=null && myPreferences.siteSettings!=null && myPreferences.siteSettings!!.wallet_available.equals("yes", true))
            if (Application.openedRestaurantDetails!!.wallet_payment.equals("yes",true) || Application.openedRestaurantDetails!!.dinein_wallet_payment.equals("yes",true))
        profileMenus.add(ProfileMenu("Credit", com.alrovik.R.drawable.ic_credit))
        adapter!!.notifyDataSetChanged()
    }

    /**
     * Returns true only when every required permission is already granted. Otherwise it starts a
     * request, or shows an explanation dialog first, and returns false, leaving
     * onRequestPermissionsResult to open the picker. Example: camera refused once before, so a
     * rationale is due: the dialog appears and false is returned. DENY in that dialog sends no
     * request, so onRequestPermissionsResult is not called.
     */
    private fun checkGallaryPermission(): Boolean {
        var isPermissionMissing = true
        val permissionRequest: MutableList<String> = ArrayList()
        val permissionRationale: MutableList<String> = ArrayList()


        val requiredPermission = requiredPermissions()
        // A denied permission is always queued for the request; it is also queued for the
        // explanation dialog when the system says a rationale should be shown.
        for (permission in requiredPermission) if (ActivityCompat.checkSelfPermission(requireActivity(), permission) == PackageManager.PERMISSION_DENIED) {
            permissionRequest.add(permission)
            if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), permission)) permissionRationale.add(permission)
        }
        if (permissionRationale.size > 0) {
            AlertDialog.Builder(activity)
                    .setTitle("Storage permission required")
                    .setMessage("To access your photo we required storage permission, Please allow to continue.")
                    .setPositiveButton("ALLOW") { dialog: DialogInterface?, which: Int -> requestPermissions(permissionRequest.toTypedArray(), Constants.PERMISSION_CODE_STORAGE) }
                    .setNegativeButton("DENY") { dialog: DialogInterface, which: Int -> dialog.dismiss() }
                    .create().show()
        } else if (permissionRequest.size > 0) {
            requestPermissions(permissionRequest.toTypedArray(), Constants.PERMISSION_CODE_STORAGE)
        } else {
            isPermissionMissing = false
        }
        return !isPermissionMissing
    }

    var fileUri: Uri? = null
    var files: ArrayList<Uri>? = null
    /**
     * Holds the file last handed to updateProfile by any of the picker paths.
     */
    var userImageFile: File? = null
    /**
     * Set by createImageFile and read by the CODE_CAMERA_PICKER branch of onActivityResult.
     */
    var currentPhotoPath: String? = null
    /**
     * Assigned in openCamera before the camera launches, so takePictureLauncher's callback can
     * read it when the result returns.
     */
    private lateinit var cameraUri: Uri

    /**
     * Launcher for selecting an image from the gallery.
     */
    private val pickMedia =
        registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri: Uri? ->
            if (uri != null) {
                // FileUtil.from builds a File from the picked content URI; the upload starts only
                // if that file exists.
                userImageFile = FileUtil.from(requireActivity(), uri)
                if (userImageFile!!.exists()) {
                    // Update the profile with the saved image file
                    updateProfile(userImageFile!!)
                }
                Log.d("PhotoPicker", "Selected URI: $uri")
            } else {
                // A null URI means the picker closed without a choice, so the picker flow ends
                // here.
                filePicker = false
                Log.d("PhotoPicker", "No media selected")
            }
        }

    /**
     * Launcher for capturing an image from the camera.
     */
    private val takePictureLauncher =
        registerForActivityResult(ActivityResultContracts.TakePicture()) { success ->
            if (success) {
                // The camera wrote into the MediaStore entry made by createImageUri; that URI is
                // turned into a File the same way as a gallery pick.
                userImageFile = FileUtil.from(requireActivity(), cameraUri)
                if (userImageFile!!.exists()) {
                    // Update the profile with the saved image file
                    updateProfile(userImageFile!!)
                }
            } else filePicker = false
        }

    /**
     * Opens the camera to capture an image.
     */
    private fun openCamera() {
        // Generate a new URI for the camera image using MediaStore
        val uri = createImageUri() ?: return
        cameraUri = uri
        // Launch the camera to capture an image
        takePictureLauncher.launch(cameraUri)
    }

    /**
     * Creates a new image URI using the MediaStore API.
     *
     * @return The URI of the newly created image, or null if the creation failed.
     */
    private fun createImageUri(): Uri? {
        // The entry goes into the shared external images collection, so the captured photo lives
        // in device media storage rather than in app-private files.
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_${System.currentTimeMillis()}.jpg")
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        }
        // Insert the new image into the MediaStore and return its URI
        return requireActivity().contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
    }

    /**
     * Shows a dialog to pick an image from the camera or gallery.
     */
    private fun pickImage() {
        // Choices are matched by comparing the tapped label with the same string literals, so a
        // changed label must be changed in both places. Closing the dialog through Cancel, or by
        // tapping outside it, does not clear filePicker.
        val options = arrayOf<CharSequence>("Take Photo", "Choose from Gallery", "Cancel")
        val builder = androidx.appcompat.app.AlertDialog.Builder(requireActivity())
        builder.setItems(options) { dialog, which ->
            when {
                options[which] == "Take Photo" -> {
                    // Open the camera
                    openCamera()
                }
                options[which] == "Choose from Gallery" -> {
                    // Launch the media picker to choose an image from the gallery
                    pickMedia.launch(
                        PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                    )
                }
                options[which] == "Cancel" -> {
                    // Dismiss the dialog
                    dialog.dismiss()
                }
            }
        }
        builder.show()
    }

    /**
     * Camera path based on startActivityForResult: the photo goes into a file from
     * createImageFile, exposed to the camera app through a FileProvider content URI, and the
     * result returns in onActivityResult under CODE_CAMERA_PICKER. It does nothing when no camera
     * app resolves the intent or the file cannot be created.
     */
    private fun dispatchTakePictureIntent() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Ensure that there is a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(requireActivity().packageManager) != null) {
            // Create the File where the photo should go
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                val photoURI: Uri = FileProvider.getUriForFile(requireActivity(),
                    "com.gogrubz.nirvana.fileprovider",
                    photoFile
                )
                takePictureIntent.putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    photoURI
                )
                startActivityForResult(takePictureIntent, Constants.CODE_CAMERA_PICKER)
            }
        }
    }

    /**
     * createTempFile inserts a unique string between prefix and suffix, so names do not clash even
     * within one second. When getExternalFilesDir returns null, createTempFile falls back to the
     * default temporary directory. currentPhotoPath records the path for the camera result branch.
     */
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp: String =
            SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir: File? = requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val image = File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",  /* suffix */
            storageDir /* directory */
        )

        // Remember the path of the created file
        currentPhotoPath = image.absolutePath
        return image
    }

        /**
         * Handles the three request codes used with startActivityForResult; each branch turns its
         * result into a File and uploads it only if the file exists. Results of the registered
         * launchers above are delivered to their callbacks, not here.
         */
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

            super.onActivityResult(requestCode, resultCode, data)
            // Reads URIs from the SELECTED_PHOTOS extra and uses only the first. Its file path
            // comes from getPath and is passed to saveBitmapToFile, whose result is uploaded; the
            // avatar view shows the picked URI at once, before the upload finishes.
            if (requestCode == Constants.PERMISSION_CODE_STORAGE && resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    val images = data.getParcelableArrayListExtra<Uri>("SELECTED_PHOTOS")
                    if (images != null && images.size > 0) {
                        files = ArrayList()
                        files!!.addAll(images)
                        fileUri = files!![0]
                        userImageFile = saveBitmapToFile(File(getPath(fileUri)))
                        ivUserImage?.setImageURI(fileUri)
                        if (userImageFile != null) {
                            if (userImageFile!!.exists()) {
                                updateProfile(userImageFile!!)
                            }
                        }
                    }
                }
            }

            if (requestCode == Constants.CODE_IMAGE_PICKER) {
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) return
                    val imageUri = data.data
                    // data.data is asserted non-null, so a result intent without a URI throws
                    // here.
                    userImageFile = FileUtil.from(requireActivity(), imageUri!!)
                    if (userImageFile != null) {
                        if (userImageFile!!.exists()) {
                            updateProfile(userImageFile!!)
                        }
                    }
                }
            }

            if (requestCode == Constants.CODE_CAMERA_PICKER) {
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // Decodes the photo at currentPhotoPath into a bitmap and passes it, with
                        // the same path, to FileUtil.saveScaledPhotoToFile. Any exception, such as
                        // a failed decode, is printed and the upload is skipped.
                        FileUtil.refreshGallery(requireActivity(), currentPhotoPath)
                        val photoBitmap: Bitmap = BitmapFactory.decodeFile(currentPhotoPath)
                        userImageFile = FileUtil.saveScaledPhotoToFile(activity, photoBitmap, currentPhotoPath)
                        if (userImageFile != null) {
                            if (userImageFile!!.exists()) {
                                updateProfile(userImageFile!!)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

    /**
     * Looks up the DATA column for the URI and returns the first row's value, or null when the
     * query returns no cursor. uri must be non-null, and an empty cursor makes getString throw
     * because moveToFirst leaves no current row.
     */
    fun getPath(uri: Uri?): String? {
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val contentResolver = requireActivity().contentResolver
        val cursor = contentResolver.query(uri!!, projection, null, null, null) ?: return null
        val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
        cursor.moveToFirst()
        val path = cursor.getString(columnIndex)
        cursor.close()
        return path
    }

    /**
     * Sends the same file as both file arguments, with the user id as text; progress and outcome
     * arrive on lvUpdateProfile.
     */
    private fun updateProfile(userImageFile: File) {
        profileViewModel.executeUpdateProfile((loggedInUser?.id).toString(), userImageFile, userImageFile
        )
    }

    override fun onResume() {
        super.onResume()
        // While a picker or camera flow is active, filePicker stays true so that returning from
        // the external activity does not refetch the profile. It is cleared when the profile
        // update succeeds, or when the permission is denied or no picture is picked or taken.
        if (!filePicker) fetchProfile()
    }

    /**
     * Re-checks each requested permission instead of reading grantResults. All granted opens the
     * picker. A refusal for which no rationale is due is sent to app settings through a dialog
     * whose ALLOW opens this app's details page; a refusal with a rationale due only shows a
     * toast. Both refusal paths clear filePicker. Example: camera granted leaves both lists empty,
     * so pickImage runs.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        try {
            if (requestCode == Constants.PERMISSION_CODE_STORAGE) {
                val permissionRationale: MutableList<String> = ArrayList()
                val deniedPermission: MutableList<String> = ArrayList()
                for (permission in permissions) if (ActivityCompat.checkSelfPermission(requireActivity(), permission) == PackageManager.PERMISSION_DENIED) if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), permission)) permissionRationale.add(permission) else deniedPermission.add(permission)
                if (deniedPermission.size == 0 && permissionRationale.size == 0) { //permission allowed
                    pickImage()
                } else if (deniedPermission.size > 0) {
                    filePicker = false
                    AlertDialog.Builder(activity)
                        .setTitle("Some permissions required")
                        .setMessage("To access your photo we require storage and camera permission, Please allow to continue.")
                        .setPositiveButton(
                            "ALLOW"
                        ) { dialog: DialogInterface?, which: Int ->
                            val intent =
                                Intent()
                            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            intent.data =
                                Uri.fromParts("package", requireActivity().packageName, null)
                            startActivity(intent)
                        }
                        .setNegativeButton(
                            "DENY"
                        ) { dialog: DialogInterface, which: Int -> dialog.dismiss() }
                        .create().show()
                } else {
                    filePicker = false
                    showToast("Permission denied", requireActivity())
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("Storage Error:::::", Unit.toString())
        }
    }
}
