/*
 * Hosts a three-page ViewPager of injected game-list and billing fragments, kept in step with a
 * bottom navigation bar, and animates the root background to a colour per page while showing the
 * search bar only on the first two pages. A view model drives it: it sets up billing and ads, and
 * its observed state shows or hides progress, shows toasts, jumps to the premium page or opens the
 * first-start dialog. The activity also runs runtime permission requests and a file chooser for
 * other code, handing each result to a single pending listener that is cleared after use. onCreate
 * must inject first, then build the views, and subscribe to state last.
 */
package ua.com.brivemex.md2genemulator.gui.activity

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.google.android.material.bottomnavigation.BottomNavigationView

import javax.inject.Inject

import ua.com.brivemex.md2genemulator.MyApplication
import ua.com.brivemex.md2genemulator.R
import ua.com.brivemex.md2genemulator.gui.dialogs.FirstStartInfoDialog
import ua.com.brivemex.md2genemulator.gui.fragment.FragmentAllGames
import ua.com.brivemex.md2genemulator.gui.fragment.FragmentDownloadedGames
import ua.com.brivemex.md2genemulator.gui.paywall.fragments.FragmentBilling
import ua.com.brivemex.md2genemulator.gui.model.MainActivityViewModel

class MainActivity2 : AppCompatActivity() {

    private val TAG = MainActivity2::class.java.simpleName
    companion object {
        const val ACTION_SHOW_PREMIUM = "action_show_premium"
    }
    /**
     * Tags the permission request so that onRequestPermissionsResult answers only the request
     * started by requestPermissions below.
     */
    private val PERMISSIONS_REQUEST_CODE = 47
    /**
     * The colour the background last animated to. onCreate sets it to page1, and onPageSelected
     * uses it with !!, so it must be set before any page is selected.
     */
    var currentBackgroundColor: Int? = null
    lateinit var progressBar: ProgressBar
    /**
     * Null until the first page change, so that first change unchecks menu item 0 instead.
     */
    var prevMenuItem: MenuItem? = null
    var searchView: SearchView? = null
    var adContainer: FrameLayout? = null
    lateinit var bottomNavigator: BottomNavigationView
    @Inject
    lateinit var fragmentPremium: FragmentBilling
    @Inject
    lateinit var fragmentAllGames: FragmentAllGames
    @Inject
    lateinit var fragmentDownloadedGames: FragmentDownloadedGames
    /**
     * Holds only one pending caller. A second request made before the first answer replaces it,
     * and the first listener is never called.
     */
    private var permissionsResultListener: PermissionResultListener? = null
    lateinit var viewModel: MainActivityViewModel
    private val contract = ActivityResultContracts.StartActivityForResult()
    var activityResultListener: ActivityResultListener? = null
    /**
     * Registered as a field initializer, because registerForActivityResult must run before the
     * activity is started. The listener is cleared after one result, so each launch answers only
     * the caller that started it.
     */
    private val getContent: ActivityResultLauncher<Intent> =
        registerForActivityResult(contract) { result ->
            activityResultListener?.onActivityResult(result)
            activityResultListener = null
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes first so the lateinit fragment fields are set before anything later in
        // onCreate reads them.
        MyApplication.modelComponent.inject(this)
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(MainActivityViewModel::class.java)
        viewModel.initBilling(this)
        setContentView(R.layout.activity_main2_tabbed)
        // Seeds the colour for page 0, so the first page switch animates from page1.
        currentBackgroundColor = resources.getColor(R.color.page1, null)
        initUI()
        initAds()
        // Must follow initUI, because the state handlers use progressBar and bottomNavigator,
        // which are lateinit and assigned there.
        subscribeToStates()
    }

    override fun onResume() {
        super.onResume()
        maybeRateApp()
    }

    override fun onStop() {
        // Asks the view model to check the reminder each time the activity leaves the foreground,
        // before the framework's own stop handling.
        viewModel.checkReminder(this)
        super.onStop()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Any non-granted entry reports false once and stops; true is reported only after
            // every entry passes, and an interrupted request (no entries) reports false.
            PERMISSIONS_REQUEST_CODE -> {
                // A single denied permission reports failure to the pending listener
                for (result in grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        permissionsResultListener?.onRequestPermissionsResult(false)
                        permissionsResultListener = null
                        return
                    }
                }
                permissionsResultListener?.onRequestPermissionsResult(grantResults.isNotEmpty())
                permissionsResultListener = null
            }
        }
    }

    /**
     * Stops at the first permission that is not granted. An empty array returns true.
     */
    fun checkPermissions(permissions: Array<String>): Boolean {
        for (permission in permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    /**
     * Stores the listener before calling the framework overload that takes a request code, so the
     * answer in onRequestPermissionsResult finds it.
     */
    fun requestPermissions(
        permissions: Array<String>,
        listener: PermissionResultListener
    ) {
        this.permissionsResultListener = listener
        requestPermissions(permissions, PERMISSIONS_REQUEST_CODE)
    }

    fun startFileChooser(listener: ActivityResultListener) {
        this.activityResultListener = listener
        val chooseFile = Intent(Intent.ACTION_GET_CONTENT)
        chooseFile.type = "*/*"
        val intent = Intent.createChooser(chooseFile, getString(R.string.file_chooser_title))
        getContent.launch(intent)
    }

    private fun maybeRateApp() {
        viewModel.maybeRateApp(this)
    }

    fun initAds() {
        adContainer = findViewById(R.id.ad_frame)
        // Subscribers get the ad frame hidden. Otherwise the view model is given the frame to fill
        // with ads.
        if (!viewModel.isSubscribed()) {
            viewModel.prepareAds(this, adContainer)
        } else {
            adContainer?.visibility = View.GONE
        }
    }

    private fun subscribeToStates() {
        // Actions without a branch do nothing. Only ERROR hides the progress bar that LOADING
        // shows.
        viewModel.state.observe(this, Observer { state ->
            when (state.action) {
                MainActivityViewModel.State.Action.ERROR -> this.onError(state.messageRes)
                MainActivityViewModel.State.Action.LOADING -> this.onLoading()
                MainActivityViewModel.State.Action.TOAST -> showToast(state.messageRes)
                MainActivityViewModel.State.Action.GO_PREMIUM -> showPremiumPage()
                MainActivityViewModel.State.Action.SHOW_SUBSCRIBE_INFO -> showFirstStartDialog()
                else -> {
                }
            }
        })
    }

    private fun showPremiumPage() {
        // Setting the selected id calls the navigation listener, which scrolls the pager to page
        // 2, and onPageSelected then updates the colour and search bar.
        bottomNavigator.selectedItemId = R.id.navigation_premium
    }


    private fun showToast(messageRes: Int) {
        Toast.makeText(this, messageRes, Toast.LENGTH_LONG).show()
    }

    private fun onLoading() {
        progressBar.visibility = View.VISIBLE
    }

    private fun onError(msgRes: Int) {
        hideProgress()
        showToast(msgRes)
    }

    private fun hideProgress() {
        progressBar.visibility = View.GONE
    }

    private fun showFirstStartDialog() {
        // The dialog opens only when the view model reports it is still needed.
        if (viewModel.needFirstStartDialog())
            FirstStartInfoDialog.show(this, viewModel.firstStartDialogListener)
    }

    private fun initUI() {
        progressBar = findViewById(R.id.progressBar)
        val pager = findViewById<ViewPager>(R.id.viewpager)
        bottomNavigator = findViewById(R.id.bottom_navigation)
        // handleItem returns false, so the tapped item is not checked here. onPageSelected checks
        // it once the pager arrives.
        bottomNavigator.setOnNavigationItemSelectedListener { item ->
            handleItem(item, pager)
        }
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(
                position: Int, positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                if (prevMenuItem != null) {
                    prevMenuItem!!.isChecked = false
                } else {
                    bottomNavigator.menu.getItem(0).isChecked = false
                }
                Log.d("page", "onPageSelected: $position")
                // Page position is used directly as the menu index, so the menu order must match
                // the adapter: 0 all games, 1 downloaded, 2 premium.
                val item = bottomNavigator.menu.getItem(position)
                item.isChecked = true
                // Each branch animates from the stored colour to the page colour and then stores
                // the new one. Selecting page 2 after page 0, for example, fades page1 to page3
                // and hides the search bar.
                when (position) {
                    0 -> {
                        switchBackgroundColor(
                            currentBackgroundColor!!,
                            resources.getColor(R.color.page1, null)
                        )
                        currentBackgroundColor = resources.getColor(R.color.page1, null)
                        showSearchBar()
                    }
                    1 -> {
                        switchBackgroundColor(
                            currentBackgroundColor!!,
                            resources.getColor(R.color.page2, null)
                        )
                        currentBackgroundColor = resources.getColor(R.color.page2, null)
                        showSearchBar()
                    }
                    2 -> {
                        switchBackgroundColor(
                            currentBackgroundColor!!,
                            resources.getColor(R.color.page3, null)
                        )
                        currentBackgroundColor = resources.getColor(R.color.page3, null)
                        hideSearchBar()
                    }
                }
                prevMenuItem = bottomNavigator.menu.getItem(position)
            }
        })

        setupViewPager(pager)

        searchView = findViewById(R.id.search)
        searchView?.setOnQueryTextListener(viewModel.onQueryTextListener)
    }

    private fun switchBackgroundColor(currentColor: Int, targetColor: Int) {
        // ArgbEvaluator blends each colour channel separately over 250 ms. The root layout is
        // looked up again on every frame.
        val colorAnimation = ValueAnimator.ofObject(ArgbEvaluator(), currentColor, targetColor)
        colorAnimation.duration = 250
        colorAnimation.addUpdateListener { animator ->
            val view = findViewById<RelativeLayout>(R.id.activity_main)
            view.setBackgroundColor(animator.animatedValue as Int)
        }
        colorAnimation.start()
    }

    private fun setupViewPager(pager: ViewPager?) {
        val adapter = getPagerAdapter()

        pager?.adapter = adapter
        // A limit of 5 is more than the three pages, so every fragment stays attached.
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT still resumes only the visible one.
        pager?.offscreenPageLimit = 5
    }

    private fun getPagerAdapter(): FragmentPagerAdapter {
        return object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int = 3

            /**
             * The same injected instance is returned on every call. With a count of 3, the else
             * branch serves only position 1.
             */
            override fun getItem(position: Int): Fragment {
                return when (position) {
                    0 -> fragmentAllGames
                    2 -> fragmentPremium
                    else -> fragmentDownloadedGames
                }
            }
        }
    }

    private fun handleItem(item: MenuItem, pager: ViewPager): Boolean {
        // Item ids not listed leave the pager where it is.
        when (item.itemId) {
            R.id.navigation_demo -> pager.setCurrentItem(0, true)
            R.id.navigation_downloaded -> pager.setCurrentItem(1, true)
            R.id.navigation_premium -> pager.setCurrentItem(2, true)
        }
        return false
    }

    private fun hideSearchBar() {
        searchView?.visibility = View.GONE
    }

    private fun showSearchBar() {
        searchView?.visibility = View.VISIBLE
    }

    /**
     * Receives one boolean for the whole request: true only when every requested permission was
     * granted.
     */
    interface PermissionResultListener {
        fun onRequestPermissionsResult(isAllGranted: Boolean)
    }

    /**
     * Receives the raw ActivityResult of the file chooser, including a cancelled result.
     */
    interface ActivityResultListener {
        fun onActivityResult(result: ActivityResult)
    }
}
