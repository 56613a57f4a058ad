package com.lormeren.appengine.privacymanager.activity

import android.os.Bundle
import com.lormeren.appengine.privacymanager.PrivacyGdpr

/**
 * The privacy center for the GDPR regulation: the web privacy center, fed by the consent info
 * that PrivacyGdpr holds.
 */
class PrivacyCenterGdprActivity : PrivacyCenterActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        if (intent.getBooleanExtra("isGdp", false)) {
            PrivacyGdpr.consentInfo?.let { info ->
                intent.putExtra("url", info.url)
                info.packageLoadingTimeout?.let { intent.putExtra("packageLoadingTimeout", it) }
                intent.putExtra("consentJson", info.consentJson)
            }
        }
        super.onCreate(savedInstanceState)
    }
}
