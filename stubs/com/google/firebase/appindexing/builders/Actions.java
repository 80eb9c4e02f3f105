package com.google.firebase.appindexing.builders;

// Stand-in for Firebase App Indexing's com.google.firebase.appindexing.builders.Actions.

import com.google.firebase.appindexing.Action;

public class Actions {

    public static Action newView(String name, String url) {
        return new Action("ViewAction", name, url);
    }
}
