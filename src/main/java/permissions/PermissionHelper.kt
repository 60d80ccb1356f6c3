/*
 * Runs a runtime-permission request through a fragment with no view, added to the given fragment
 * manager, and calls back once the system dialog answers. If every permission is already held,
 * request calls granted at once and adds no fragment. Otherwise an AskFragment carries the
 * permissions and a result lambda, launches the system request in onCreate and removes itself when
 * the answer arrives. The returned Request lets the caller attach onDenied after the call, since
 * the answer only comes later.
 */
package permissions

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/**
 * Asks for runtime permissions: the granted block runs once all are granted; a denial reaches the
 * request's onDenied, with the permissions the user refused for good.
 */
object PermissionHelper {

    /**
     * permanentlyDenied holds those denied permissions for which the activity would show no
     * rationale after the refusal.
     */
    class Denied(val denied: List<String>, val permanentlyDenied: List<String>?)

    class Request internal constructor() {
        internal var deniedBlock: ((Denied) -> Unit)? = null

        fun onDenied(block: (Denied) -> Unit): Request {
            deniedBlock = block
            return this
        }
    }

    fun requestFromActivity(activity: FragmentActivity, permissions: Array<String>, granted: () -> Unit): Request =
        request(activity, activity.supportFragmentManager, permissions, granted)

    fun requestFromFragment(fragment: Fragment, permissions: Array<String>, granted: () -> Unit): Request =
        request(fragment.requireActivity(), fragment.childFragmentManager, permissions, granted)

    private fun request(
        activity: FragmentActivity,
        manager: FragmentManager,
        permissions: Array<String>,
        granted: () -> Unit
    ): Request {
        val request = Request()
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            granted()
            return request
        }
        val asker = AskFragment()
        asker.permissions = permissions
        // Example: results {CAMERA=true, RECORD_AUDIO=false} give denied [RECORD_AUDIO]. If no
        // rationale would be shown for it, forever is also [RECORD_AUDIO].
        asker.onResult = { results ->
            val denied = results.filterValues { !it }.keys.toList()
            if (denied.isEmpty()) {
                granted()
            } else {
                val forever = denied.filter { !activity.shouldShowRequestPermissionRationale(it) }
                request.deniedBlock?.invoke(Denied(denied, forever))
            }
        }
        manager.beginTransaction().add(asker, "permission_request").commitAllowingStateLoss()
        return request
    }

    /** A fragment with no view that holds one permission request. */
    class AskFragment : Fragment() {
        var permissions: Array<String> = arrayOf()
        var onResult: ((Map<String, Boolean>) -> Unit)? = null

        /**
         * The registration runs in a field initializer, so it happens while the fragment is
         * constructed and before it is created, as the Activity Result API requires.
         */
        private val launcher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
            onResult?.invoke(results)
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // A fragment rebuilt by the system after a recreation has lost its lambda. It removes
            // itself rather than ask again with nobody to receive the answer.
            if (onResult == null) {
                parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
                return
            }
            launcher.launch(permissions)
        }
    }
}
