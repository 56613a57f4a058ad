/*
 * Shows an initial privacy-consent web page in a WebView and reports its progress to the privacy
 * flow controller held by AppEngine. onCreate reads the page URL and a load timeout from the
 * launching intent. onResume adds a platform query field, configures the WebView, arms the timeout
 * and starts loading. The page answers through the JavaScript bridge named "Android": a
 * page-loaded call cancels the timeout, a consent JSON is parsed and posted as an event, and a
 * close call finishes the activity. Load errors and the timeout both post a failure event, cancel
 * pending callbacks and close.
 */
package com.lormeren.appengine.privacymanager.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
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
import com.lormeren.appengine.privacymanager.activity.model.SimpleUserConsent
import com.lormeren.appengine.utils.appendQueryStringField
import com.google.gson.Gson

class InitialConsentActivity : AppCompatActivity() {

    private val logger = Logger.getLogger("AppEngine [PRIVACY]", this.javaClass.simpleName)

    /**
     * Used in milliseconds when the intent carries no "packageLoadingTimeout" extra.
     */
    private val timeoutDefaultValue = 10000

    private var url: String? = null

    private var listener: InitialConsentActivityListener? = null

    private lateinit var privacyWebView: WebView

    private var packageLoadingTimeout: Int = 10000

    private var handler: Handler? = null

    private var webAppInterface: WebAppInterface? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_initial_consent)

        privacyWebView = findViewById(R.id.PrivacyWebView)

        // The flow controller must implement InitialConsentActivityListener, because this cast
        // throws otherwise.
        this.listener = AppEngine.instance().privacyFlowController as InitialConsentActivity.InitialConsentActivityListener

        this.packageLoadingTimeout = this.intent.getIntExtra(
                "packageLoadingTimeout",
                timeoutDefaultValue
        )
        this.url = this.intent.getStringExtra("url")
    }

    override fun onResume() {
        super.onResume()
        val platform = "ANDROID"
        // A missing URL, or a null result from appendQueryStringField, makes onResume skip loading
        // entirely.
        val fullUrl = appendQueryStringField(url ?: return, "platform", platform)
        if (fullUrl != null) {
            // This runs on every resume, so coming back to the foreground rebuilds the bridge,
            // reloads the page and arms a new timeout.
            initWebView(fullUrl, packageLoadingTimeout)
        }
    }

    override fun onPause() {
        super.onPause()
        webAppInterface = null
    }

    private fun initWebView(url: String, packageLoadingTimeout: Int) {
        this.webAppInterface = WebAppInterface()
        // The host is captured once and is the reference that separates the consent page from any
        // other page it navigates to.
        val consentHost = Uri.parse(url).host

        try {
            privacyWebView.settings.javaScriptEnabled = true
            privacyWebView.settings.domStorageEnabled = true
            privacyWebView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
            privacyWebView.addJavascriptInterface(this.webAppInterface!!, "Android")
            privacyWebView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)

                    // Only a finished page on the consent host receives the advertising ID and app
                    // name, so pages from other hosts never get them.
                    if (url == null || Uri.parse(url).host != consentHost) {
                        return
                    }

                    // Each value is inserted between single quotes as the argument of a JavaScript
                    // function call on the page.
                    view?.loadUrl("javascript:setIDFA('" + AppEngine.instance().getAdvertisingId() + "')")
                    view?.loadUrl("javascript:setAppName('" + ApplicationInfo.getInstance().gameName?.replace("\\", "\\\\")?.replace("'", "\\'") + "')")
                }

                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                    super.onReceivedError(view, request, error)
                    if (request?.isForMainFrame != true) {
                        return
                    }
                    logger.error("Error loading the consent page")
                    listener?.onLoadingInitialConsentError()
                    onWebviewLoadError()
                }

                // Policy links and pages outside the consent page's host are opened outside the WebView
                override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                    // Returning true stops the WebView from loading the URL itself and hands it to
                    // an external app; returning false keeps the navigation inside the WebView.
                    return if (url.contains("iubenda") || Uri.parse(url).host != consentHost) {
                        try {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            logger.error("No application found to open: $url")
                        }
                        true
                    } else {
                        false
                    }
                }
            }

            // The timeout is armed before loading starts. Only onPackagePageLoaded cancels it;
            // otherwise, after packageLoadingTimeout ms (10000 by default), the timeout and
            // failure path runs.
            runOnUiThread {
                logger.verbose("Loading Initial Consent: $url")

                handler?.removeCallbacksAndMessages(null)
                val createdHandler = Handler()
                handler = createdHandler
                createdHandler.postDelayed(
                        {
                            logger.error("Timeout ($packageLoadingTimeout ms) reached on loading Initial Consent page")
                            listener?.onLoadingInitialConsentTimeout()
                            onWebviewLoadError()
                        },
                        packageLoadingTimeout.toLong()
                )

                listener?.onLoadingInitialConsentStarted()

                privacyWebView.loadUrl(url)
            }
        } catch (e: Exception) {
            // Any exception during setup ends it without loading the page and is reported as a
            // failure to present.
            if (e.message?.contains("Failed to load WebView provider: No WebView installed") == true) {
                logger.verbose("Loading Privacy Center: $e.printStackTrace()")
            }
            logger.error("Error setting up the consent page: $e")
            listener?.onLoadingInitialConsentError()
            onWebviewLoadError()
        }
    }

    /**
     * The error path and the timeout path share this method. Clearing the handler's callbacks
     * keeps a pending timeout from firing after an error has already closed the page.
     */
    private fun onWebviewLoadError() {
        EventDispatcher.getInstance().postEvent("PrivacyEvent_InitialConsentFailedToPresent", this)
        handler?.removeCallbacksAndMessages(null)
        closeInitialConsent()
    }

    /**
     * The page's JavaScript calls these methods off the main thread, so any work that touches the
     * WebView is posted with runOnUiThread.
     */
    inner class WebAppInterface {
        @JavascriptInterface
        fun sendRegulationConsent(consentStr: String) {
            try {
                logger.verbose("Consent received from Webview: $consentStr")

                // Malformed JSON throws here. The catch below then closes the activity without
                // replying to the page or posting a consent event.
                val obj = Gson().fromJson<SimpleUserConsent>(consentStr, SimpleUserConsent::class.java)

                runOnUiThread {
                    // Acknowledges receipt to the page with JSON of the form
                    // {"success":true,"event":"sendRegulationConsent"}.
                    privacyWebView.loadUrl("javascript:requestFinished(${jsRequestResult(success = true, event = "sendRegulationConsent")})")

                    val eventData = mapOf("consent" to obj)

                    EventDispatcher.getInstance()
                        .postEvent("PrivacyEvent_InitialConsentReplied", this, eventData)
                }
            } catch (e: Exception) {
                logger.error("Error handling consent defined by user: $e")

                closeInitialConsent()
            }
        }

        @JavascriptInterface
        fun closeWebview() {
            closeInitialConsent()
        }

        @JavascriptInterface
        fun onPackagePageLoaded() {
            // The page signals that it has loaded, which cancels the pending timeout so it can no
            // longer close the activity.
            listener?.onLoadingInitialConsentSuccess()
            handler?.removeCallbacksAndMessages(null)
        }
    }

    private fun closeInitialConsent() {
        logger.verbose("Closing Initial Consent")
        listener?.onInitialConsentClosed()
        // After close, the listener is cleared so later error or timeout callbacks no longer reach
        // the controller.
        listener = null
        finish()
    }

    interface InitialConsentActivityListener {
        fun onLoadingInitialConsentStarted()
        fun onLoadingInitialConsentSuccess()
        fun onLoadingInitialConsentError()
        fun onLoadingInitialConsentTimeout()
        fun onInitialConsentShow()
        fun onInitialConsentClosed()
    }

    /**
     * Gson serializes RequestData using its property names, success and event, as the JSON keys.
     */
    private fun jsRequestResult(success: Boolean, event: String): String {
        val data = RequestData(success, event)
        return Gson().toJson(data)
    }

    inner class RequestData(
        val success: Boolean,
        val event: String,
    )
}
