package com.lormeren.appengine.conditions;

/**
 * The rules a Trigger may carry.
 */
public interface ICondition {
}
