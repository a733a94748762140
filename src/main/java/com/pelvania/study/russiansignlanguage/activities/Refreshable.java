package com.pelvania.study.russiansignlanguage.activities;

/**
 * Interface to view that require refresh.
 */
public interface Refreshable {

    /**
     * Implementers reload what they show. Callers decide when to call it.
     */
    void refresh();
}
