package selmevex.servers;

import java.util.Collections;

/**
 * Test access to the API stand-in's members (same package): the servers stay up for the whole
 * run, so a test that needs to see exactly its own members forgets the others first.
 */
public final class Members {

    private Members() {}

    /** Forgets every member but the team, and which device was whose. */
    public static void forgetAll() {
        synchronized (ApiServer.class) {
            ApiServer.USERS.keySet().retainAll(Collections.singleton(ApiServer.TEAM));
            ApiServer.DEVICES.clear();
        }
    }
}
