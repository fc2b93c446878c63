/*
 * Declares an empty public class with no fields or methods.
 */
package com.zendenor.test;

public class TestCNTLog {
}
