/*
 * Declares an empty class with no fields or methods.
 */
package com.prinonia.mintbike.bean;

public class UpdateLockBean {
}
