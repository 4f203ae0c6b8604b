/*
 * Process-wide clock: getCurrentDate delegates to a swappable GetDate, which by default returns a
 * new java.util.Date on each call.
 */
package com.beltenex.allergy.wa.model;

import java.util.Date;

public class WADate {
    private static WADate instance = new WADate();

    private GetDate implementation = new NullGetDate();

    public static WADate getInstance() {
        return instance;
    }


    public Date getCurrentDate() {
        return implementation.getCurrentDate();
    }

    public void setImplementation(GetDate implementation) {
        // A null argument restores the default, so implementation is never null when
        // getCurrentDate runs.
        if (implementation == null)
            implementation = new NullGetDate();
        this.implementation = implementation;
    }

    public interface GetDate {
        public Date getCurrentDate();
    }

    private class NullGetDate implements GetDate {
        @Override
        public Date getCurrentDate() {
            return new Date();
        }
    }
}
