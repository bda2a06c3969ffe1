/*
 * Keeps an in-memory map from IP address to online flag in one process-wide instance; nothing is
 * persisted. getState answers false for any address never stored, and clear forgets every address.
 */
package tools.social.messengerapps.LanChat.data;

import java.util.HashMap;
import java.util.Map;

// saving the online state of each user
public class OnlineStateManager {
    /**
     * Values come only from putState's primitive boolean, so no stored value is null and the
     * unboxing in getState cannot fail.
     */
    private Map<String, Boolean> stateMap = new HashMap<>();
    private static OnlineStateManager manager;

    private OnlineStateManager() {
    }

    public static OnlineStateManager getInstance() {
        if (manager == null) {
            manager = new OnlineStateManager();
        }
        return manager;
    }

    public void putState(String ipAddress, boolean online) {
        stateMap.put(ipAddress, online);
    }

    public boolean getState(String ipAddress) {
        boolean result = false;
        if (stateMap.containsKey(ipAddress)) {
            result = stateMap.get(ipAddress);
        }
        return result;
    }

    public void clear() {
        stateMap.clear();
    }
}
