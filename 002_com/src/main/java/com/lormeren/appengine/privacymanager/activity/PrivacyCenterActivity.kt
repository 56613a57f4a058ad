/*
 * Hosts a privacy-center web page in a WebView and connects it to the app's privacy state in both
 * directions. onCreate reads the page URL, a load timeout and the current consent JSON from the
 * intent, and initWebView configures the WebView, installs the page client and the JavaScript
 * bridge, starts a timeout and loads the page. Once a page on the same host finishes loading, the
 * advertising ID, the app name and the consent are pushed into it through JavaScript functions.
 * The page calls back through WebAppInterface to store new consent, request deletion or download
 * of user data, cancel the timeout or close the screen. The shared handler holds the pending
 * timeout, which the bridge, the main-frame error path and onDestroy all cancel.
 */
package com.lormeren.appengine.privacymanager.activity

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.R
import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.appengine.info.ApplicationInfo
import com.lormeren.appengine.log.Logger
import com.lormeren.appengine.privacymanager.PrivacyManager
import com.lormeren.appengine.privacymanager.PrivacyService
import com.lormeren.appengine.privacymanager.activity.model.SimpleUserConsent
import com.lormeren.appengine.privacymanager.filemanager.PrivacyCacheManager
import com.lormeren.appengine.privacymanager.jsonmodel.UserConsent
import com.lormeren.appengine.utils.appendQueryStringField
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

open class PrivacyCenterActivity : AppCompatActivity() {

    private val logger = Logger.getLogger("AppEngine [PRIVACY]",
            javaClass.simpleName)

    /**
     * Stays null until initWebView's UI-thread block runs, and holds only the pending timeout
     * callback, so clearing its messages cancels the timeout.
     */
    private var handler: Handler? = null

    private lateinit var privacyWebView: WebView

    /**
     * Milliseconds, used when the intent has no "packageLoadingTimeout" extra.
     */
    private val timeoutDefaultValue = 10000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_center)

        privacyWebView = findViewById(R.id.PrivacyWebView)

        val timeout = intent.getIntExtra("packageLoadingTimeout",
                timeoutDefaultValue)

        val consentURL = intent.getStringExtra("url")
        val consentJson = intent.getStringExtra("consentJson")

        // If either the URL or the consent JSON extra is absent, the WebView is never set up and
        // the activity shows only its layout.
        val url = consentURL?.let { appendQueryStringField(it, "platform", "ANDROID") }
        if (url != null && consentJson != null) {
            initWebView(url, timeout, consentJson)
        }
    }

    private fun initWebView(url: String, timeout: Int, consentJson: String) {
        try {
            privacyWebView.settings.javaScriptEnabled = true
            privacyWebView.settings.domStorageEnabled = true
            // The first load skips the cache, and the cache mode is switched back to LOAD_DEFAULT
            // right after loadUrl is called.
            privacyWebView.settings.cacheMode = WebSettings.LOAD_NO_CACHE

            val webInterface = WebAppInterface()
            // Exposes WebAppInterface's annotated methods to page scripts as the global "Android"
            // object.
            privacyWebView.addJavascriptInterface(webInterface, "Android")
            // Captured once from the starting URL and compared in onPageFinished and
            // shouldOverrideUrlLoading, so any navigation to another host leaves this WebView.
            val privacyCenterHost = Uri.parse(url).host

            privacyWebView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // Only a finished page on the privacy center's host receives the advertising
                    // ID, app name and consent.
                    if (url == null || Uri.parse(url).host != privacyCenterHost) {
                        return
                    }
                    runOnUiThread {
                        // jsStringLiteral turns each value into a quoted JSON string, so a value
                        // such as a"b reaches the script as "a\"b" and cannot break out of the
                        // call.
                        view?.loadUrl("javascript:setIDFA(${jsStringLiteral(
                                "${AppEngine.instance().advertisingId}")})")
                        view?.loadUrl("javascript:setAppName(${jsStringLiteral(
                                "${ApplicationInfo.getInstance().gameName}")})")
                        view?.loadUrl("javascript:setConsent(${jsStringLiteral(consentJson)})")
                    }
                }

                override fun onReceivedError(view: WebView?,
                                             request: WebResourceRequest?,
                                             error: WebResourceError?) {
                    super.onReceivedError(view, request, error)
                    // Failed subresources such as images are ignored, and only a failed main
                    // document shows the dialog and cancels the timeout, so the timeout cannot
                    // show a second dialog.
                    if (request?.isForMainFrame != true) {
                        return
                    }
                    logger.error("Error loading the Privacy Center page")
                    privacyWebView.visibility = View.INVISIBLE
                    createErrorDialog().show()
                    handler?.removeCallbacksAndMessages(null)
                }

                // Pages outside the privacy center's host are opened outside the WebView
                override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                    // Returning false lets the WebView load the page itself, while returning true
                    // after handing the URL to another app keeps the WebView where it is.
                    if (Uri.parse(url).host == privacyCenterHost) {
                        return false
                    }
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: ActivityNotFoundException) {
                        // The navigation is still reported as handled, so the WebView stays on its
                        // current page.
                        logger.error("No application found to open: $url")
                    }
                    return true
                }
            }

            logger.verbose("Loading Privacy Center: $url")
            this.runOnUiThread {
                // Shows the error dialog unless the page reports it has loaded, or the screen is
                // destroyed, before the timeout
                handler = Handler()
                // When the timeout fires, the dialog is shown but the WebView stays visible behind
                // it.
                handler?.postDelayed({
                    logger.error("Timeout ($timeout ms) reached on loading Privacy Center page")
                    createErrorDialog().show()
                }, timeout.toLong())

                privacyWebView.loadUrl(url)
                privacyWebView.settings.cacheMode = WebSettings.LOAD_DEFAULT

                // Posted as soon as loading starts, not when the page finishes.
                EventDispatcher.getInstance().postEvent("PrivacyEvent_PrivacyCenterDidAppear",
                        this)
            }
        } catch (e: Exception) {
            // Only the missing-WebView failure is logged, and any other exception from setup is
            // caught with no log entry.
            if (e.message?.contains("Failed to load WebView provider: No WebView installed") ==
                    true) {
                logger.verbose("Loading Privacy Center: $e.printStackTrace()")
            }
        }
    }

    override fun onDestroy() {
        // Cancels a pending timeout so no dialog is built for an activity that is being destroyed.
        handler?.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Posted after super.onBackPressed, which by default finishes the activity, so closing by
        // back and by the dialog or bridge both post the same event.
        EventDispatcher.getInstance().postEvent("PrivacyEvent_PrivacyCenterDidDisappear", this)
    }

    /**
     * Because the dialog can't be cancelled, its button, which closes the whole screen, is the
     * only way to dismiss it.
     */
    private fun createErrorDialog(): AlertDialog {
        val builder = AlertDialog.Builder(this)
        val dialog = builder.setTitle(R.string.privacy_center_dialog_error_title)
                .setMessage(R.string.privacy_center_dialog_error_description)
                .setNeutralButton(R.string.privacy_center_dialog_error_back_btn) { _, _ ->
                    closePrivacyCenter()
                }
                .setCancelable(false)
                .create()
        return dialog
    }

    private fun closePrivacyCenter() {
        EventDispatcher.getInstance().postEvent("PrivacyEvent_PrivacyCenterDidDisappear", this)
        finish()
    }

    /**
     * For example, jsRequestResult(true, "deleteUserData") yields
     * {"success":true,"event":"deleteUserData"}, the argument passed to the page's
     * requestFinished.
     */
    private fun jsRequestResult(status: Boolean, type: String) =
            Gson().toJson(RequestData(status, type))

    private fun jsStringLiteral(value: String): String = Gson().toJson(value)

    inner class RequestData(
            val success: Boolean,
            val event: String
    )

    /**
     * WebView runs these methods on its own background thread, which is why every call back into
     * privacyWebView is wrapped in runOnUiThread.
     */
    inner class WebAppInterface {

        @JavascriptInterface
        fun sendRegulationConsent(consentStr: String) {
            try {
                logger.verbose("Consent received from Webview: $consentStr")
                val simpleUserConsent = Gson().fromJson(consentStr, SimpleUserConsent::class.java)

                val privacyFlowController = AppEngine.instance().privacyFlowController

                // configId and packageConfig come from the cached consent and are both null when
                // no consent is cached, while the other fields come from the page's JSON.
                val configId = PrivacyCacheManager.getConsent()?.configId
                val packageConfig = PrivacyCacheManager.getConsent()?.packageConfig
                val consentLevel = simpleUserConsent.consentLevel
                val permissions = simpleUserConsent.permissions
                val screenData = simpleUserConsent.consentScreen

                val userConsent = UserConsent(
                        configId,
                        packageConfig,
                        consentLevel,
                        permissions,
                        screenData)

                // If PrivacyManager.currentConfig is null, the !! throws, the catch below logs it,
                // and the page never receives requestFinished.
                privacyFlowController.handleNewConsent(
                        userConsent,
                        PrivacyManager.currentConfig!!.overrideConsent,
                        PrivacyManager.currentConfig!!.regulationType)

                logger.verbose("Permissions updated!")
                EventDispatcher.getInstance().postEvent(
                        "PrivacyEvent_ConsentChanged",
                        this)

                // Runs after the new consent has been handed to the flow controller, so the logged
                // permissions reflect the user's choice.
                PrivacyManager.logPermissions()

                runOnUiThread {
                    privacyWebView.loadUrl("javascript:requestFinished(${jsRequestResult(
                            true, "sendRegulationConsent")})")
                }
            } catch (e: Exception) {
                // Parse and flow-controller errors end here, and the page is not notified of the
                // failure.
                logger.error("Error handling consent defined by user: $e")
            }
        }

        @JavascriptInterface
        fun onPackagePageLoaded() {
            // Called by the page once its content is ready, which stops the timeout dialog from
            // appearing.
            handler?.removeCallbacksAndMessages(null)
        }

        @JavascriptInterface
        fun closeWebview() {
            closePrivacyCenter()
        }

        @JavascriptInterface
        fun deleteUserData(userInfoStr: String) {
            logger.verbose("deleteUserData: $userInfoStr")
            // getValue throws if "name" or "email" is absent and the casts throw if they aren't
            // strings, and this method catches neither.
            val map: Map<String, Any> = Gson().fromJson(userInfoStr,
                    object : TypeToken<Map<String, Any?>>() {}.type)
            val privacyService = PrivacyService()
            privacyService.sendDeleteUserDataRequest(
                    appId = ApplicationInfo.getInstance().appIdentifier,
                    name = map.getValue("name") as String,
                    email = map.getValue("email") as String,
                    onSuccess = {
                        runOnUiThread {
                            logger.verbose("deleteUserData succeeded!")
                            privacyWebView.loadUrl("javascript:requestFinished(${jsRequestResult(
                                    true, "deleteUserData")})")
                        }
                    },
                    onFailure = {
                        logger.error("deleteUserData error!")
                    }
            )
        }

        @JavascriptInterface
        fun downloadUserData(userInfoStr: String) {
            logger.verbose("downloadUserData: $userInfoStr")
            val map: Map<String, Any> = Gson().fromJson(userInfoStr,
                    object : TypeToken<Map<String, Any?>>() {}.type)
            val privacyService = PrivacyService()
            privacyService.sendDownloadUserDataRequest(
                    appId = ApplicationInfo.getInstance().appIdentifier,
                    name = map.getValue("name") as String,
                    email = map.getValue("email") as String,
                    text = map["text"] as String?,
                    onSuccess = {
                        runOnUiThread {
                            logger.verbose("sendDownloadUserDataRequest succeeded!")
                            privacyWebView.loadUrl("javascript:requestFinished(${jsRequestResult(
                                    true, "downloadUserData")})")
                        }
                    },
                    onFailure = {
                        logger.error("sendDownloadUserDataRequest error!")
                    }
            )
        }
    }
}
