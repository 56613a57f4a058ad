/*
 * Writes a revenue value as plain decimal text, so a small Double such as 1.0E-5 becomes
 * "0.00001" in the logs; any other value gives its own text.
 */
package com.lormeren.analyticsbroker.utils

import java.math.BigDecimal

internal fun Any.toStringRevenue(): String =
    if (this is Double || this is Float) BigDecimal(toString()).toPlainString() else toString()
