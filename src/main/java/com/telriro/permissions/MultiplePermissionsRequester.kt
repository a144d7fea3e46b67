/*
 * Asks the user for a fixed set of runtime permissions and reports the outcome through optional
 * callbacks. requestPermissions calls onGranted at once when everything is already granted.
 * Otherwise it may first pass the rationale-needing permissions to onRationale, then launches the
 * system request for the still-denied ones. The launcher's result reaches handlePermissionResult,
 * which chooses onGranted or onDenied. The lifecycle tracker registered on the application is
 * given a callback that unregisters the launcher.
 */
package com.telriro.permissions

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import com.welsalix.recovermessages.utils.BackPressActivity
import com.telriro.premiumhelper.util.ActivityLifecycleTracker
import logging.Logger

class MultiplePermissionsRequester(
  activity: BackPressActivity,
  private val permissions: Array<String>
) : BasePermissionRequester(activity) {

  /**
   * Registered during construction, because activity result launchers must be registered before
   * the activity is started.
   */
  override val launcher: ActivityResultLauncher<*> = activity.registerForActivityResult(
    ActivityResultContracts.RequestMultiplePermissions(),
    ::handlePermissionResult
  )

  var onGranted: ((MultiplePermissionsRequester) -> Unit)? = null
  var onAllowed: ((MultiplePermissionsRequester) -> Unit)? = null
  var onRationale: ((MultiplePermissionsRequester, List<String>) -> Unit)? = null
  var onDenied: ((MultiplePermissionsRequester) -> Unit)? = null

  var pending = false

  /**
   * Lifecycle callbacks registered on the host application.
   */
  @Suppress("unused")
  private val lifecycleCallbacks =
    ActivityLifecycleTracker(activity.javaClass) {
      launcher.unregister()
    }.also {
      activity.application?.registerActivityLifecycleCallbacks(it)
        ?: Logger.error("Initialization of MultiplePermissionsRequester should be done when host activity had already created")
    }

  private fun handlePermissionResult(result: Map<String, Boolean>) {
    // An empty result map also passes this check, so it is reported as granted.
    if (result.values.all { it }) {
      onGranted?.invoke(this)
    } else {
      onDenied?.invoke(this)
    }
  }

  override fun requestPermissions() {
    if (pending || activity.isFinishing) {
      return
    }
    if (!allPermissionsGranted()) {
      val shouldShowRationale = PermissionUtils.shouldShowRationale(activity, permissions)
      // Setting requested below limits the rationale path to one pass; with no onRationale set,
      // the code falls through to the system request.
      if (!requested && shouldShowRationale) {
        onRationale?.let {
          requested = true
          val shouldShowRationaleFor = permissions.mapNotNull { permission ->
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
              permission
            } else {
              null
            }
          }
          it(this, shouldShowRationaleFor)
          return
        }
      }
      // We may request only permissions that are still denied
      val deniedPermissions = permissions.mapNotNull {
        if (PermissionUtils.isGranted(activity, it)) {
          null
        } else {
          it
        }
      }.toTypedArray()
      @Suppress("UNCHECKED_CAST")
      (launcher as ActivityResultLauncher<Array<String>>).launch(deniedPermissions)
      return
    }
    onGranted?.invoke(this)
  }

  private fun allPermissionsGranted(): Boolean {
    permissions.forEach {
      if (!PermissionUtils.isGranted(activity, it)) {
        return false
      }
    }
    return true
  }
}
