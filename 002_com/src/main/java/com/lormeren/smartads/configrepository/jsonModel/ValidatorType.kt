package com.lormeren.smartads.configrepository.jsonModel

/**
 * How an attribute's text is read.
 */
enum class ValidatorType {
    BOOLEAN_VALUE,
    NUMERIC,
    TEXT
}
