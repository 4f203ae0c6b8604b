/*
 * Three mood ratings; declaration order sets ordinals GREAT 0, MANAGEABLE 1, BAD 2.
 */
package com.beltenex.allergy.wa.model;

public enum Mood {
    GREAT,
    MANAGEABLE,
    BAD;
}
