package com.lormeren.smartads.common.exception

/**
 * A network name that matches no NetworkModel.
 */
class InvalidNetworkException(message: String) : Exception(message)
