package com.pelnovel.pqr.iab;

/**
 * Stand-in for a purchase of the app store billing. The billing stand-in never completes one.
 */
public class Purchase {
}
