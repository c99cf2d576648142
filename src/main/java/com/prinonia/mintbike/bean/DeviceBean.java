package com.prinonia.mintbike.bean;

/**
 * 设备（首页只声明了该类型的列表，未使用其内容）
 */
public class DeviceBean {
}
