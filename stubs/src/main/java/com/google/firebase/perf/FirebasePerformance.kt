// Stand-in for Firebase Performance Monitoring (com.google.firebase.perf.FirebasePerformance and its
// Kotlin extension Firebase.performance). No Firebase server is reached: the traces it made are
// kept in TRACES.
package com.google.firebase.perf

import com.google.firebase.Firebase
import com.google.firebase.perf.metrics.Trace

class FirebasePerformance private constructor() {
    fun newTrace(traceName: String): Trace {
        val trace = Trace(traceName)
        TRACES.add(trace)
        return trace
    }

    companion object {
        @JvmField
        val TRACES: MutableList<Trace> = ArrayList()
        internal val instance = FirebasePerformance()
    }
}

val Firebase.performance: FirebasePerformance
    get() = FirebasePerformance.instance
