/*
 * Collects a user's name, gender, birth date and region in a dialog fragment, writing each edit
 * straight into the UserInfo passed in through the arguments bundle. onCreateView builds the
 * binding, and onViewCreated must run next: it reads userInfo, creates the loading dialog and
 * LocationManager, registers the permission launcher and wires the listeners. A location comes
 * either from a recent last-known fix or from a one-shot update request, and both paths end in
 * updateLocationText. The fix is then turned into an administrative-area name by the Geocoder. The
 * nested listeners use userInfo with !!, so the arguments must hold a UserInfo.
 */
package app.ui.screen

import android.app.DatePickerDialog
import android.app.DatePickerDialog.OnDateSetListener
import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.AdapterView.OnItemSelectedListener
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import api.BaseDialogFragment
import app.dravitia.MultiClickListener
import app.melvavex.ClickHandler
import app.melvavex.DialogClickListener
import app.listeners.UserInfo
import app.profile.databinding.UserDetailBinding
import com.dorredor.faceting.R
import java.io.IOException
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import dialog.LoadingDialogFragment

class UserDetailFragment : BaseDialogFragment() {
    @JvmField
    var userInfo: UserInfo? = null
    /**
     * Bundle key under which the arguments carry the serialized UserInfo; onViewCreated reads it
     * back with this same key.
     */
    val userInfoKey = "userInfo"

    //dialog for birth date
    val datePickerDialog by lazy {
        // Built lazily on first access and preset to today's date; requireActivity means that
        // first access must happen while the fragment is attached.
        val calendar = Calendar.getInstance()
        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH]
        val day = calendar[Calendar.DAY_OF_MONTH]
        DatePickerDialog(requireActivity(), DateSetListener(this), year, month, day)
    }

    //view binding object
    private var binding: UserDetailBinding? = null

    //callback to the host activity
    @JvmField
    var listener: LocationSelectedListener? = null

    //loading screen
    private lateinit var loadingView: LoadingDialogFragment
    /**
     * Stays null until onViewCreated, so an earlier requestLocation sees both providers as
     * disabled through the false fallbacks.
     */
    private var locationManager: LocationManager? = null
    @JvmField
    var permissionLauncher: ActivityResultLauncher<Array<String>>? = null

    //location listener
    private val locationListener = object : LocationListener {
        // Handles one fix only: it stores the coordinates and region, refreshes the text and
        // dismisses the loading dialog, then unregisters itself so later fixes are not delivered.
        override fun onLocationChanged(location: Location) {
            userInfo?.latitude = location.latitude
            userInfo?.longitude = location.longitude
            userInfo?.location = resolveAdminArea(location)
            updateLocationText()
            //stop listening
            locationManager?.removeUpdates(this)
        }

        // Left empty, so switching a provider on or off does not cancel a pending update request.
        override fun onProviderDisabled(provider: String) {}
        override fun onProviderEnabled(provider: String) {}
    }

    /**
     * Needs onViewCreated to have run first, because the lateinit loadingView is used here; the
     * permission callback calls it once any permission is granted.
     */
    fun requestLocation() {
        //check which providers are enabled
        val isGPSEnabled = locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER) ?: false
        val isNetworkEnabled = locationManager?.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ?: false
        if (!isGPSEnabled && !isNetworkEnabled) {
            //no provider is enabled
            showResourceAlert(R.string.error_location_service, R.string.ok)
        } else {
            // Shown only when a provider exists; updateLocationText or the SecurityException
            // branch dismisses it.
            loadingView.show(parentFragmentManager, null)
            //prefer network over gps
            val locationProvider =
                if (isNetworkEnabled) LocationManager.NETWORK_PROVIDER else LocationManager.GPS_PROVIDER
            try {
                // Get last known location. This can be null.
                val lastLocation = locationManager?.getLastKnownLocation(locationProvider)
                //make sure the last known location is recent
                if (lastLocation != null && lastLocation.time > Calendar.getInstance().timeInMillis - 2 * 60 * 1000) {
                    userInfo?.latitude = lastLocation.latitude
                    userInfo?.longitude = lastLocation.longitude
                    userInfo?.location = resolveAdminArea(lastLocation)
                    updateLocationText()
                } else {
                    //location is missing or too old. request update.
                    binding?.userDetailLocation?.text = getString(R.string.location_searching)
                    // A zero minimum time and distance deliver the first available fix, and
                    // locationListener then removes itself.
                    locationManager?.requestLocationUpdates(locationProvider, 0, 0f, locationListener)
                }
            } catch (e: SecurityException) {
                loadingView.dismiss()
                showAlert(
                    getString(R.string.error),
                    "Exception ${e.localizedMessage}",
                    null, null, null, null)
            }
        }
    }

    /**
     * Shared endpoint of the cached-fix path and the listener path.
     */
    private fun updateLocationText() {
        //display location
        binding?.userDetailLocation?.text = userInfo?.location
        loadingView.dismiss()
    }

    //show birth on ui
    private class DateSetListener(private val fragment: UserDetailFragment) : OnDateSetListener {
        override fun onDateSet(datePicker: DatePicker, year: Int, month: Int, day: Int) {
            //adjust month number, months start from januaray (0)
            fragment.binding!!.userDetailSetBirth.text = String.format(Locale.getDefault(), "%02d/%02d/%d", day, month + 1, year)
            // Reads the picker directly and passes its zero-based month to setBirth unchanged.
            fragment.userInfo!!.setBirth(datePicker.dayOfMonth, datePicker.month, datePicker.year)
        }
    }

    //gender item listener
    private class SpinnerItemSelectedListener constructor(private val fragment: UserDetailFragment) : OnItemSelectedListener {
        /**
         * Position 0 is male because of the order genderChoices is filled in onViewCreated; any
         * other position sets female.
         */
        override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
            //set userInfo gender
            fragment.userInfo!!.setMale(position == 0)
        }

        /**
         * With nothing selected the gender falls back to male.
         */
        override fun onNothingSelected(adapterView: AdapterView<*>?) {
            //set userInfo gender
            fragment.userInfo!!.setMale(true)
        }
    }

    //text change listener
    private class NameTextWatcher(private val dialog: UserDetailFragment) : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(editable: Editable) { //set userInfo name
            // The trim predicate strips leading and trailing spaces and control characters, e.g. "
            // Ann \n" becomes "Ann".
            dialog.userInfo!!.setName(editable.toString().trim { it <= ' ' })
        }
    }

    /**
     * Each required view is looked up on its own, and a missing ID throws with the resource name
     * in the message.
     */
    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
        val view: View = layoutInflater.inflate(R.layout.fragment_user_detail, viewGroup, false)
        val gender = view.findViewById<Spinner>(R.id.user_detail_gender)
            ?: throw NullPointerException(
                "Missing required view with ID: " +
                    view.resources.getResourceName(R.id.user_detail_gender)
            )
        val detail = view.findViewById<Button>(R.id.user_detail_location)
            ?: throw NullPointerException(
                "Missing required view with ID: " +
                    view.resources.getResourceName(R.id.user_detail_location)
            )
        val name = view.findViewById<EditText>(R.id.user_detail_name)
            ?: throw NullPointerException(
                "Missing required view with ID: " +
                    view.resources.getResourceName(R.id.user_detail_name)
            )
        val next = view.findViewById<Button>(R.id.user_detail_next)
            ?: throw NullPointerException(
                "Missing required view with ID: " +
                    view.resources.getResourceName(R.id.user_detail_next)
            )
        val birth = view.findViewById<Button>(R.id.user_detail_set_birth)
            ?: throw NullPointerException(
                "Missing required view with ID: " +
                    view.resources.getResourceName(R.id.user_detail_set_birth)
            )
        // The cast requires the layout's root to be a LinearLayout, otherwise it throws
        // ClassCastException.
        return (view as LinearLayout).apply {
            binding = UserDetailBinding(this, gender, detail, name, next, birth)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The safe cast yields null when the key is absent or holds another type, and the
        // listeners' !! would then throw.
        userInfo = arguments?.getSerializable(userInfoKey) as? UserInfo
        loadingView = LoadingDialogFragment()
        // The cast to the non-null LocationManager needs an attached activity, because a null
        // result cannot be cast.
        locationManager = activity?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        permissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions: Map<String, Boolean> ->
                var granted = false
                // Any single granted entry is enough: coarse granted and fine denied still
                // proceeds to requestLocation.
                for ((key, value) in permissions) {
                    if (value) {
                        //a permission was granted. break loop
                        granted = true
                        break
                    }
                }
                if (!granted) {
                    showResourceAlert(R.string.error_location_permission)
                } else {
                    requestLocation()
                }
            }

        //fill in the user name
        binding?.userDetailName?.setText(userInfo?.username ?: "")
        // Added after the prefill, so the initial setText does not pass back through setName.
        binding?.userDetailName?.addTextChangedListener(NameTextWatcher(this))

        //listen for birth click
        binding?.userDetailSetBirth?.setOnClickListener(DialogClickListener(this, DIALOG_BIRTH))

        //create and set spinner data adapter
        val genderChoices = ArrayList<String>()
        //first item is male
        genderChoices.add(getString(R.string.male))
        //second item is female
        genderChoices.add(getString(R.string.female))
        // The order of genderChoices is the position mapping that SpinnerItemSelectedListener
        // relies on.
        val spinnerAdapter = ArrayAdapter(
            requireActivity(),
            android.R.layout.simple_spinner_dropdown_item,
            genderChoices
        )
        binding?.userDetailGender?.adapter = spinnerAdapter
        // A Spinner reports its initial selection as well, so position 0 (male) is written into
        // userInfo once the layout is done.
        binding?.userDetailGender?.onItemSelectedListener = SpinnerItemSelectedListener(this)

        //listen for location button press
        binding?.userDetailLocation?.setOnClickListener(MultiClickListener(this, DIALOG_LOCATION))

        //listen for next button press
        binding?.userDetailNext?.setOnClickListener(ClickHandler(this, DIALOG_NEXT))
    }

    //convert lat/lon into textual location
    fun resolveAdminArea(location: Location?): String {
        // A null location gives the same empty string as a geocoding failure.
        if (location == null) {
            return ""
        }
        try {
            // Locale.ENGLISH returns the region name in English whatever the device locale is, and
            // the result is capped at one address.
            val addresses = Geocoder(activity, Locale.ENGLISH)
                .getFromLocation(location.latitude, location.longitude, 1)
            // A null or empty list, or an address without adminArea, gives an empty string.
            return addresses?.firstOrNull()?.adminArea ?: ""
        } catch (e: IOException) {
            showResourceAlert(R.string.error_reboot_required)
        }
        return ""
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host is kept only when it implements LocationSelectedListener, otherwise listener
        // stays null.
        if (context is LocationSelectedListener) {
            listener = context
        }
    }

    /**
     * Clearing these stops the fragment from holding views past the view's lifetime; code that
     * reaches binding through ?. does nothing afterwards.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        permissionLauncher = null
        binding = null
    }

    override fun onPause() {
        //stop listening for location updates
        locationManager?.removeUpdates(locationListener)
        super.onPause()
    }

    //callback to the host activity
    interface LocationSelectedListener {
        fun onLocationSelected(userInfo: UserInfo?)
    }

    companion object {
        /**
         * IDs handed to the click listeners together with this fragment, one for each button.
         */
        private const val DIALOG_BIRTH = 5
        private const val DIALOG_NEXT = 6
        private const val DIALOG_LOCATION = 8
    }
}
