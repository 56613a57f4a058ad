package com.lormeren.smartads.entity

/**
 * How many requests a network may make before it waits cooldownInSec seconds.
 */
class RequestCounterModel {
    var maxRequests: Int = 0
    var cooldownInSec: Int = 0

    override fun toString(): String = "RequestCounterModel(maxRequests=$maxRequests, cooldownInSec=$cooldownInSec)"
}
