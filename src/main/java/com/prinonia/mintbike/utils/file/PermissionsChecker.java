package com.prinonia.mintbike.utils.file;

/**
 * 权限检测器（个人信息界面只声明了该类型的字段，权限实际由AndPermission检查）
 */
public class PermissionsChecker {
}
