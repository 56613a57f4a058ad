/*
 * Checks, on Android 11 and later, which of a fixed set of sensitive permissions this app may
 * currently use. registerCallBack installs this object as the app-op noted callback on the main
 * executor and then runs validationPermission. That method maps each permission to its app op and
 * checks its mode for the calling uid and the app's package. MODE_IGNORED and MODE_ERRORED results go to
 * the verbose log through logPrivateDataAccess, while allowed ops and permissions without an op
 * log nothing. The three callback overrides are empty, so notes delivered to them are dropped.
 */
package com.lormeren.appengine

import android.Manifest
import android.app.AppOpsManager
import android.app.AsyncNotedAppOp
import android.app.SyncNotedAppOp
import android.content.Context
import android.os.Binder
import android.os.Build
import androidx.annotation.RequiresApi
import com.lormeren.appengine.log.Logger

class AuditInfo(val context: Context, val isIntranet: Boolean = false) : AppOpsManager.OnOpNotedCallback() {

    private val logger = Logger.getLogger("AppEngine", AppEngineApplication::class.java.name)

    fun registerCallBack() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            (context.getSystemService(AppOpsManager::class.java) as AppOpsManager).apply {
                // Inside apply the receiver is the manager, so the callback must be named as
                // this@AuditInfo; it is set before the checks below run.
                setOnOpNotedCallback(context.applicationContext.mainExecutor, this@AuditInfo)
                validationPermission()
            }
        }
    }

    override fun onNoted(syncNotedAppOp: SyncNotedAppOp) {
    }

    override fun onSelfNoted(syncNotedAppOp: SyncNotedAppOp) {
    }

    override fun onAsyncNoted(asyncNotedAppOp: AsyncNotedAppOp) {
    }

    @RequiresApi(Build.VERSION_CODES.R)
    private fun validationPermission() {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val arrayPermissionSearch = arrayListOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCOUNT_MANAGER,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NOTIFICATION_POLICY,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.ACCESS_MEDIA_LOCATION,
            Manifest.permission.CAPTURE_AUDIO_OUTPUT,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.LOADER_USAGE_STATS,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_PHONE_STATE
        )

        // POST_NOTIFICATIONS exists only from Android 13, so it is added just on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayPermissionSearch.add(Manifest.permission.POST_NOTIFICATIONS)
        }

        arrayPermissionSearch.forEach { permission ->
            AppOpsManager.permissionToOp(permission)?.let {
                val result = appOps.unsafeCheckOpNoThrow(it.toString(),
                    Binder.getCallingUid(), context.opPackageName)
                // Any other mode, such as MODE_DEFAULT, matches no branch and logs nothing.
                when (result) {
                    AppOpsManager.MODE_ALLOWED -> {}
                    AppOpsManager.MODE_IGNORED -> logPrivateDataAccess(
                        operation = it.toString(), attributionTag = "", reason = "permission registered in the manifest and not authorized"
                    )
                    AppOpsManager.MODE_ERRORED -> {
                        logPrivateDataAccess(operation = it.toString(), attributionTag = "", reason = "Exception Access Error")
                    }
                }
            }
        }
    }

    private fun logPrivateDataAccess(operation: String, attributionTag: String, reason: String) {

        logger.verbose("Private data accessed. Operation: $operation Attribution Tag:$attributionTag\nStatus: $reason")
    }
}
