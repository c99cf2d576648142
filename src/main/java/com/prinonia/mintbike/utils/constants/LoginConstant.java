/*
 * Holds the preference key used to record whether a login has happened before.
 */
package com.prinonia.mintbike.utils.constants;

public class LoginConstant {
  public static final String KEY_LOGIN_GUID = "KEY_LOGIN_GUID";// 是否为第一次登录
}
