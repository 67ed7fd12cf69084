// Stand-in for the TT SDK's GameInfo (called members only).
package com.wett.cooperation.container.bean;

public class GameInfo {
}
