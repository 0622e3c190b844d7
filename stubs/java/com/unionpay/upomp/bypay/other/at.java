/*
 * Stand-in for a UnionPay class that aC names: empty, since nothing calls it.
 */
package com.unionpay.upomp.bypay.other;

public class at {
}
