/*
 * Stand-in for a UnionPay class that aC names: empty, since no job uses it.
 */
package com.unionpay.upomp.bypay.other;

public class aU {
}
