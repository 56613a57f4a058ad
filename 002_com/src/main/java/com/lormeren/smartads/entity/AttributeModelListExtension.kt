/*
 * Provides typed lookups over a list of attributes by known name. Each lookup falls back to the
 * attribute's default value and logs a warning when the name is missing or its value has the wrong
 * type. Only the first attribute with a matching name is read.
 */
package com.lormeren.smartads.entity

import com.lormeren.appengine.log.Logger
import java.util.NoSuchElementException

/**
 * Warnings are logged under the AdModelMapper class name, not under this file's name.
 */
private val logger = Logger.getLogger("SmartAds", AdModelMapper::class.java.name)

/**
 * Numbers of any type are truncated toward zero, so a stored 2.9 returns 2.
 */
fun List<AttributeModel<*>>.getInt(attribute: AttributeModel.KnownAttributes): Int {
    return getAsNumber(attribute).toInt()
}

fun List<AttributeModel<*>>.getLong(attribute: AttributeModel.KnownAttributes): Long {
    return getAsNumber(attribute).toLong()
}

/**
 * first throws NoSuchElementException when no name matches, and the catch turns that into the
 * default; if the default itself is not a Number, the cast throws ClassCastException to the
 * caller.
 */
private fun List<AttributeModel<*>>.getAsNumber(attribute: AttributeModel.KnownAttributes): Number {
    return try {
        // Tries to find the desired attribute
        val param = first { it.name == attribute.paramName }

        // Tries to return its value as a number, or set the default value if it is not,
        // and return it.
        param.value as? Number ?: run {
            logger.warn("Attribute \"${attribute.paramName}\" is not a number")
            attribute.defaultValue as Number
        }
    } catch (e: NoSuchElementException) {
        // If the attribute is not found in the Iterable, return the default value
        logger.warn("Attribute \"${attribute.paramName}\" not found")
        attribute.defaultValue as Number
    }
}

/**
 * Same lookup as getAsNumber but with no conversion: a stored number such as 5 is not turned into
 * "5" and yields the default instead.
 */
fun List<AttributeModel<*>>.getString(attribute: AttributeModel.KnownAttributes): String {
    return try {
        // Tries to find the desired attribute
        val param = first { it.name == attribute.paramName }

        // Tries to return its value as a String, or set the default value if it is not,
        // and return it.
        param.value as? String ?: run {
            logger.warn("Attribute \"${attribute.paramName}\" is not a string")
            attribute.defaultValue as String
        }
    } catch (e: NoSuchElementException) {
        // If the attribute is not found in the Iterable, return the default value
        logger.warn("Attribute \"${attribute.paramName}\" not found")
        attribute.defaultValue as String
    }
}

fun List<AttributeModel<*>>.getBoolean(attribute: AttributeModel.KnownAttributes): Boolean {
    return try {
        // Tries to find the desired attribute
        val param = first { it.name == attribute.paramName }

        // Tries to return its value as a Boolean, or return its default value if it is not
        param.value as? Boolean ?: run {
            logger.warn("Attribute \"${attribute.paramName}\" is not a boolean")
            attribute.defaultValue as Boolean
        }
    } catch (e: NoSuchElementException) {
        // If the attribute is not found in the Iterable, return the default value
        logger.warn("Attribute \"${attribute.paramName}\" not found")
        attribute.defaultValue as Boolean
    }
}
