// Stand-in for the UC game SDK's UCGameSdk (called members only).
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.param.SDKParams;

import standin.ChannelServer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class UCGameSdk {
    /**
     * Test switch: payments succeed (the payment notice goes to the order's notifyUrl, then events 7
     * and 8 with the order) instead of event 8 with null.
     */
    public static boolean pays;
    /** Test switch: init and login report failure (events 2 and 5). */
    public static boolean fails;
    /** Test switch: the user cancels the exit dialog (event 16 instead of 15). */
    public static boolean cancelsExit;

    private static final UCGameSdk INSTANCE = new UCGameSdk();

    private final List<SDKEventReceiver> receivers = new ArrayList<SDKEventReceiver>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean initialized;
    private String sid;
    private int userCount;

    public static UCGameSdk defaultSdk() {
        return INSTANCE;
    }

    public void registeSDKEventReceiver(SDKEventReceiver receiver) {
        if (receiver != null && !receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        checkActivity(activity);
        final boolean fail = fails;
        handler.post(() -> {
            if (fail) {
                dispatch(2, "init failed");
            } else {
                initialized = true;
                dispatch(1, null);
            }
        });
    }

    /**
     * Logs a new made-up user in at once, with no UC login screen as the real SDK shows.
     */
    public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        checkActivity(activity);
        checkInit();
        final boolean fail = fails;
        handler.post(() -> {
            if (fail) {
                dispatch(5, "login failed");
            } else {
                userCount++;
                sid = "uc_user_" + userCount + "_sid";
                dispatch(4, sid);
            }
        });
    }

    public void logout(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        checkActivity(activity);
        checkInit();
        handler.post(() -> {
            if (sid == null) {
                dispatch(14, null);
            } else {
                sid = null;
                dispatch(13, null);
            }
        });
    }

    /**
     * No UC payment screen opens; the outcome follows from pays alone.
     */
    public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        checkActivity(activity);
        checkInit();
        final OrderInfo order = new OrderInfo(String.valueOf(params.get("cpOrderId")),
                String.valueOf(params.get("amount")));
        final boolean paid = pays;
        handler.post(() -> {
            if (paid) {
                ChannelServer.notifyPaid(String.valueOf(params.get("notifyUrl")), String.valueOf(params.get("cpOrderId")),
                        String.valueOf(params.get("amount")));
                dispatch(7, order);
                dispatch(8, order);
            } else {
                dispatch(8, null);
            }
        });
    }

    public void exit(Activity activity, SDKParams params) throws AliLackActivityException {
        checkActivity(activity);
        final boolean cancel = cancelsExit;
        handler.post(() -> {
            if (cancel) {
                dispatch(16, "exit cancelled");
            } else {
                dispatch(15, "exit");
            }
        });
    }

    /**
     * Only checks activity and init here; UC's SDK also sends the role data on.
     */
    public void submitRoleData(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        checkActivity(activity);
        checkInit();
    }

    private void checkActivity(Activity activity) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException("activity is null");
        }
    }

    private void checkInit() throws AliNotInitException {
        if (!initialized) {
            throw new AliNotInitException("sdk not initialized");
        }
    }

    private void dispatch(int event, Object arg) {
        for (SDKEventReceiver receiver : new ArrayList<SDKEventReceiver>(receivers)) {
            for (Class<?> c = receiver.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    Subscribe s = m.getAnnotation(Subscribe.class);
                    if (s == null || s.event() != event) {
                        continue;
                    }
                    m.setAccessible(true);
                    try {
                        if (m.getParameterTypes().length == 1) {
                            m.invoke(receiver, arg);
                        } else {
                            m.invoke(receiver);
                        }
                    } catch (InvocationTargetException e) {
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException) {
                            throw (RuntimeException) cause;
                        }
                        if (cause instanceof Error) {
                            throw (Error) cause;
                        }
                        throw new RuntimeException(cause);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }
}
