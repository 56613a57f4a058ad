/*
 * Small helpers shared by the SmartAds classes: running on the UI thread, posting events, passing
 * triggers to the analytics broker and string checks.
 */
package com.lormeren.smartads.common

import android.os.Handler
import android.os.Looper
import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.smartads.networkAd.NetworkAd
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/**
 * Runs the action at once on the main thread, else posts it there.
 */
fun Any.runOnUIThread(action: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) action() else mainHandler.post(action)
}

@JvmName("runOnUIThreadFrom")
fun runOnUIThread(caller: Any, action: () -> Unit) = caller.runOnUIThread(action)

/**
 * Posts the event on the shared dispatcher, with the receiver as its sender.
 */
fun Any.sendEvent(name: String, params: Map<String, Any?>) {
    EventDispatcher.getInstance().postEvent(name, this, HashMap(params))
}

@JvmName("sendEventFrom")
fun sendEvent(caller: Any, name: String, params: Map<String, Any?>) = caller.sendEvent(name, params)

/**
 * Executes the trigger on the engine with the parameters under "analyticsbroker", which is where
 * the analytics broker reads them.
 */
fun Any.sendTriggerToAnalyticsBroker(name: String, params: Map<String, String>) {
    AppEngine.instance().executeTrigger(name, hashMapOf<String, Any>("analyticsbroker" to HashMap(params)))
}

@JvmName("sendTriggerToAnalyticsBrokerFrom")
fun sendTriggerToAnalyticsBroker(caller: Any, name: String, params: Map<String, String>) =
    caller.sendTriggerToAnalyticsBroker(name, params)

/**
 * Escapes each % that does not start a %XX sequence, so the text can be URL-decoded.
 */
fun String.replaceSinglePercent(): String = replace(Regex("%(?![0-9a-fA-F]{2})"), "%25")

@OptIn(ExperimentalContracts::class)
fun String?.isNullOrEmpty(): Boolean {
    contract { returns(false) implies (this@isNullOrEmpty != null) }
    return this == null || this.isEmpty()
}

/**
 * The ad's network, tag, level and placement, for the logs.
 */
val NetworkAd.info: String
    get() = "[network = ${definedNetwork.jsonName}][tag = $definedTag][level = $level][placement = $placementName]"
