// Stand-in for the UC game SDK's AliLackActivityException (called members only).
package cn.uc.gamesdk.exception;

public class AliLackActivityException extends Exception {
    public AliLackActivityException(String message) {
        super(message);
    }
}
