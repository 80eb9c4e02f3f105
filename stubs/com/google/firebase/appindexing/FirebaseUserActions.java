package com.google.firebase.appindexing;

// Stand-in for Firebase App Indexing's com.google.firebase.appindexing.FirebaseUserActions: keeps
// the user actions under way (started, not yet ended); no index server is told.

import java.util.ArrayList;
import java.util.List;

public class FirebaseUserActions {

    private static final FirebaseUserActions INSTANCE = new FirebaseUserActions();

    private final List<Action> started = new ArrayList<>();

    public static FirebaseUserActions getInstance() {
        return INSTANCE;
    }

    public synchronized void start(Action action) {
        started.add(action);
    }

    public synchronized void end(Action action) {
        started.remove(action);
    }
}
