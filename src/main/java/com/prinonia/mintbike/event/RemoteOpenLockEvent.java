/*
 * Carries one public flag, set at construction, that tells subscribers whether the remote unlock
 * succeeded.
 */
package com.prinonia.mintbike.event;

/**
 * 远程开锁结果（推送收到"开锁成功"时经EventBus发出）
 */
public class RemoteOpenLockEvent {

    public boolean isSuccess;

    public RemoteOpenLockEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
