package com.google.firebase.appindexing;

// Stand-in for Firebase App Indexing's com.google.firebase.appindexing.Action: a user action on a
// named, addressed page.

public class Action {

    final String type;
    final String name;
    final String url;

    public Action(String type, String name, String url) {
        this.type = type;
        this.name = name;
        this.url = url;
    }

    @Override public boolean equals(Object other) {
        return other instanceof Action && ((Action) other).toString().equals(toString());
    }

    @Override public int hashCode() {
        return toString().hashCode();
    }

    @Override public String toString() {
        return type + " " + name + " " + url;
    }
}
