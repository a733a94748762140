package com.jalravia.core;

// Tracker whose calls do nothing.
public final class Tracker {
    /**
     * The private constructor keeps this the only tracker, and send ignores every report.
     */
    public static final Tracker INSTANCE = new Tracker();

    private Tracker() {}

    public void send(Object report) {}
}
