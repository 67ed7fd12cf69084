// Stand-in for the Taiwan Mobile game cash SDK's payment Result (called members only).
package com.twm.pt.gamecashflow.model;

public enum Result {
    PAY_SUCCESS,
    CANCEL,
    NOTIFY_TRANS_NO,
    UNKNOWN,
    LOGOUT_SUCCESS
}
