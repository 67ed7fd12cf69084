// Stand-in for the Jugame SDK's GameParams (called members only).
package cn.jugame.sdk.entity;

public class GameParams {
    private int cpId;
    private int gameId;

    public void setCpId(int cpId) {
        this.cpId = cpId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }
}
