/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.test;

public class EncodingTest {

}
