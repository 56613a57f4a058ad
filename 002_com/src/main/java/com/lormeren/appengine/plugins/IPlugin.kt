/*
 * What AppEngine asks of a plug-in: its identity, its set-up priority and default triggers, set-up
 * with the app configuration, acting on a trigger with its data, and the application's moves to
 * background and back.
 */
package com.lormeren.appengine.plugins

import android.app.Activity
import com.lormeren.appengine.configuration.AppConfiguration
import com.lormeren.appengine.triggers.Trigger

interface IPlugin {
    val identifier: String
    val name: String
    val version: Version
    val buildNumber: String
    val isInitializedBeforeRemoteConfig: Boolean

    fun getInitializationPriority(): Int

    fun getDefaultTriggers(): ArrayList<Trigger>

    fun setup(appConfiguration: AppConfiguration)

    fun act(trigger: Trigger, data: Map<String, @JvmSuppressWildcards Any?>?): PluginExecutionResult

    fun applicationDidEnterBackground(activity: Activity)

    fun applicationDidBecomeActive(activity: Activity)
}
