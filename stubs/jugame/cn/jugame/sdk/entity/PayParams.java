// Stand-in for the Jugame SDK's PayParams (called members only).
package cn.jugame.sdk.entity;

public class PayParams {
    private double amount;
    private String payInfo;
    private String roleId;
    private int serverId;
    private String ext;

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getAmount() {
        return amount;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getExt() {
        return ext;
    }
}
