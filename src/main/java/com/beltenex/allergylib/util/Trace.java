package com.beltenex.allergylib.util;

/**
 * The allergy library logs through the same level-gated wrapper as the ad library.
 */
public class Trace extends com.beltenex.adLibrary.util.Trace {
}
