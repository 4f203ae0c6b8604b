package com.beltenex.image;

/**
 * Stand-in for the log wrapper of the image library: it logs through the same level-gated
 * wrapper as the ad library.
 */
public class Trace extends com.beltenex.adLibrary.util.Trace {
}
