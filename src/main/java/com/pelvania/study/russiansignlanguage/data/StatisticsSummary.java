/*
 * Reports how many signs have been learned by passing each call straight to the SignRepository it
 * was constructed with, holding no state of its own.
 */
package com.pelvania.study.russiansignlanguage.data;

import com.pelvania.study.russiansignlanguage.progress.SignRepository;

public class StatisticsSummary {
    private final SignRepository repository;

    public StatisticsSummary(SignRepository repository) {
        this.repository = repository;
    }

    public int getLearnedSignCount() {
        return repository.getLearnedSignCount();
    }
}
