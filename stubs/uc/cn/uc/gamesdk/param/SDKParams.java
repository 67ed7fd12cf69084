// Stand-in for the UC game SDK's SDKParams (called members only).
package cn.uc.gamesdk.param;

import java.util.HashMap;

public class SDKParams extends HashMap<String, Object> {
}
