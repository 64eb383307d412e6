/*
 * Names four ad request states: not requested, in transit, success and failure.
 */
package com.calldorado.ad;

public enum AdRequestState
{
    NOT_REQUESTED, IN_TRANSIT, SUCCESS, FAILED;
}
