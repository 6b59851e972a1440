/*
 * Shows a photo dialog with camera, album and Facebook buttons and a circular preview of either a
 * chosen photo or an existing image. Callers create it through newInstance, which stores the photo
 * type and an optional image URL as arguments. onActivityCreated reads the type back and wires the
 * buttons, and onResume redraws the preview on every resume. A photoUrl set from outside takes
 * precedence over the argument URL. With neither URL, the default profile drawable is shown
 * together with a speech text chosen by photo type.
 */
package app.melvavex

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import api.BaseDialogFragment
import api.PhotoType
import com.bumptech.glide.Glide
import com.github.ybq.android.spinkit.SpinKitView
import com.dorredor.faceting.R
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions

class AddUserPhotoFragment : BaseDialogFragment() {
    /**
     * Set in onAttach only when the host context implements AddUserPhotoListener; otherwise it
     * stays null unless assigned from outside.
     */
    @JvmField var callback: AddUserPhotoListener? = null
    /**
     * Once non-null, onResume previews this URL and hides the speech text and spinner instead of
     * using the imageUrl argument. It lives only in this instance, not in the arguments.
     */
    var photoUrl: String? = null
    /**
     * Profile until onActivityCreated replaces it from the arguments; onResume uses it to pick the
     * camera button text and the speech string.
     */
    @JvmField
    var photoType = PhotoType.Profile

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The cast throws when the arguments or their photoType entry are missing, so the fragment
        // must be built through newInstance or with equal arguments.
        photoType = arguments?.getSerializable("photoType") as PhotoType

        // Each button gets a listener from a different class, built with this fragment and its own
        // integer code. requireView works here because onCreateView has already run.
        requireView().findViewById<Button>(R.id.add_user_photo_camera).setOnClickListener(app.billing.ClickDispatcher(this@AddUserPhotoFragment, 3))

        requireView().findViewById<Button>(R.id.add_user_photo_album).setOnClickListener(app.melvavex.ClickHandler(this@AddUserPhotoFragment, 0))

        requireView().findViewById<Button>(R.id.add_user_photo_facebook).setOnClickListener(app.dravitia.MultiClickListener(this@AddUserPhotoFragment, 1))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is AddUserPhotoListener) {
            callback = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false so the fragment machinery attaches the returned view itself; later
        // requireView calls return this view.
        val view = inflater.inflate(R.layout.fragment_add_user_photo, container, false)
        return view
    }

    override fun onResume() {
        super.onResume()

        // Checked on every resume, so a photoUrl assigned while paused shows on the next resume.
        if (photoUrl != null) {
            requireView().findViewById<ImageView>(R.id.add_user_photo_empty).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.add_user_photo_preview).visibility = View.VISIBLE
            Glide.with(this).load(photoUrl!!).centerCrop().apply(RequestOptions.circleCropTransform())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(requireView().findViewById<ImageView>(R.id.add_user_photo_preview))

            requireView().findViewById<TextView>(R.id.add_user_photo_sera_talk).visibility = View.INVISIBLE
            requireView().findViewById<SpinKitView>(R.id.add_user_photo_sera).visibility = View.INVISIBLE
        } else {
            // Null when newInstance got a null URL, since putString stores the null.
            val imageUrl = arguments?.getString("imageUrl")

            // The Profile branch and the other branch differ only in the camera button text and
            // the speech string.
            if (photoType == PhotoType.Profile) {
                requireView().findViewById<Button>(R.id.add_user_photo_camera).setText(R.string.add_user_profile_photo_camera)

                // Example: a null imageUrl shows the speech text with add_user_photo_sera_say plus
                // the default drawable. A non-null URL removes both speech views from layout with
                // GONE and loads the URL.
                if (null == imageUrl) {
                    requireView().findViewById<TextView>(R.id.add_user_photo_sera_talk).visibility = View.VISIBLE
                    requireView().findViewById<RelativeLayout>(R.id.add_user_photo_sera_view).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.add_user_photo_sera_talk).text = getString(R.string.add_user_photo_sera_say)
                } else {
                    requireView().findViewById<TextView>(R.id.add_user_photo_sera_talk).visibility = View.GONE
                    requireView().findViewById<RelativeLayout>(R.id.add_user_photo_sera_view).visibility = View.GONE
                }

                requireView().findViewById<ImageView>(R.id.add_user_photo_preview).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.add_user_photo_empty).visibility = View.INVISIBLE
                // Without an image URL the placeholder drawable is shown
                Glide.with(this)
                        .load(imageUrl ?: R.drawable.default_profile_photo)
                        .centerCrop().apply(RequestOptions.circleCropTransform())
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(requireView().findViewById<ImageView>(R.id.add_user_photo_preview))
            } else {
                requireView().findViewById<Button>(R.id.add_user_photo_camera).setText(R.string.add_user_dating_pool_photo_camera)

                // Same handling as the Profile branch, using the dating pool speech string.
                if (null == imageUrl) {
                    requireView().findViewById<TextView>(R.id.add_user_photo_sera_talk).visibility = View.VISIBLE
                    requireView().findViewById<RelativeLayout>(R.id.add_user_photo_sera_view).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.add_user_photo_sera_talk).text = getString(R.string.add_user_photo_dating_pool_sera_say)
                } else {
                    requireView().findViewById<TextView>(R.id.add_user_photo_sera_talk).visibility = View.GONE
                    requireView().findViewById<RelativeLayout>(R.id.add_user_photo_sera_view).visibility = View.GONE
                }

                requireView().findViewById<ImageView>(R.id.add_user_photo_preview).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.add_user_photo_empty).visibility = View.INVISIBLE
                // Without an image URL the placeholder drawable is shown
                Glide.with(this)
                        .load(imageUrl ?: R.drawable.default_profile_photo)
                        .centerCrop().apply(RequestOptions.circleCropTransform())
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(requireView().findViewById<ImageView>(R.id.add_user_photo_preview))
            }
        }
    }

    companion object {
        fun newInstance(photoType: PhotoType, imageUrl: String?): Fragment {
            val fragment = AddUserPhotoFragment()
            // Both values travel in the arguments Bundle, which the system keeps when it recreates
            // the fragment, unlike photoUrl.
            val args = Bundle()
            args.putSerializable("photoType", photoType)
            args.putString("imageUrl", imageUrl)
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * The host activity implements this so that onAttach stores it as callback.
     */
    interface AddUserPhotoListener {
        fun onCameraClick()
        fun onAlbumClick()
        fun onFacebookClick()
    }
}
