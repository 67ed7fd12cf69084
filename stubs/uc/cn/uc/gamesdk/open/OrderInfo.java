// Stand-in for the UC game SDK's OrderInfo (called members only).
package cn.uc.gamesdk.open;

public class OrderInfo {
    private final String cpOrderId;
    private final String amount;

    public OrderInfo(String cpOrderId, String amount) {
        this.cpOrderId = cpOrderId;
        this.amount = amount;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getAmount() {
        return amount;
    }
}
