// Stand-in for the Jugame SDK's OrderInfo (called members only).
package cn.jugame.sdk.entity.vo;

public class OrderInfo {
}
