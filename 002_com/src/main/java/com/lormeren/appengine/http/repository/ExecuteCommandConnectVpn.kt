/*
 * Tests reachability of the service host by running the system ping binary once and passing the
 * result to a CallBackVpn. pingNew runs the same check on the IO dispatcher so its caller is not
 * blocked, while ping blocks until the process exits. The two private helpers read the active
 * network from ConnectivityManager.
 */
package com.lormeren.appengine.http.repository

import android.content.Context
import android.net.ConnectivityManager
import com.lormeren.appengine.http.usecase.CallBackVpn
import com.lormeren.appengine.log.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.IOException

object ExecuteCommandConnectVpn {

    private val logger = Logger
        .getLogger("AppEngine [Logger]", this::class.java.simpleName)

    fun pingNew(callBack: CallBackVpn) {
        GlobalScope.launch(Dispatchers.IO) {
           ping(callBack)
        }
    }

    fun ping(
        callBack: CallBackVpn
    ) : Boolean {
        println("executeCommand")
        val runtime = Runtime.getRuntime()
        var mExitValue : Int = 0
        try {
            val ipProcess = runtime.exec("/system/bin/ping -c 1 qa-environment.example")
            // waitFor blocks until ping ends; exit code 0 means a reply arrived, so the callback
            // receives true only in that case.
            try {
                mExitValue = ipProcess.waitFor()
            } finally {
                ipProcess.destroy()
            }
            println(" mExitValue $mExitValue")
            logger.verbose("mExitValue = ${mExitValue == 0}")
            callBack.isConnectVpn(mExitValue == 0)
        }
        catch (e: InterruptedException) {
            // On interruption or when the process cannot be started, the callback receives false
            // and false is returned.
            e.printStackTrace()
            println(" Exception:$e")
            callBack.isConnectVpn(false)
            return false

        }
        catch (e: IOException) {
            e.printStackTrace()
            println(" Exception:$e")
            callBack.isConnectVpn(false)
            return false
        }
        return mExitValue == 0
    }

    private fun isNetworkConnected(context: Context) : Boolean{
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager;
        val activeNetwork = cm.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting
    }

    private fun getNetworkType(context: Context): String {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo?.typeName.toString()
    }

}
