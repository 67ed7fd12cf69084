// Stand-in for the UC game SDK's OrderInfo: the order a payment was made for (called members only).
package cn.uc.gamesdk.open;

public class OrderInfo {
    private final String cpOrderId;
    private final String amount;

    public OrderInfo(String cpOrderId, String amount) {
        this.cpOrderId = cpOrderId;
        this.amount = amount;
    }
}
