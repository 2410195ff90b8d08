package com.nordaren.core.sysInterface;

/**
 * 云台控制器 (本应用不使用其任何功能).
 */
public interface IXmPTZPlayCtrl {
}
