/*
 * Abstracts starting one Amazon ad load, with the outcome sent to a listener.
 */
package com.lormeren.smartads.adtype.amazon

interface AmazonAdLoader {
    fun loadAd(listener: AmazonLoadAdListener)
}
