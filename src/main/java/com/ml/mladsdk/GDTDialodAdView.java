/*
 * Declares an empty class with no fields or methods; nothing in it runs.
 */
package com.ml.mladsdk;

public class GDTDialodAdView {
}
