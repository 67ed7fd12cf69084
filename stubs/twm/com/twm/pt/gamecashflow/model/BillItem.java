// Stand-in for the Taiwan Mobile game cash SDK's BillItem (called members only).
package com.twm.pt.gamecashflow.model;

public class BillItem {
    private final String transNo;
    private final String userId;
    private final int contentPrice;

    public BillItem(String transNo, String userId, int contentPrice) {
        this.transNo = transNo;
        this.userId = userId;
        this.contentPrice = contentPrice;
    }

    public String getTrans_no() {
        return transNo;
    }

    public String getUserId() {
        return userId;
    }

    public int getContentPrice() {
        return contentPrice;
    }
}
