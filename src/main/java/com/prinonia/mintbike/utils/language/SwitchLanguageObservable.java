/*
 * Process-wide notifier for language changes; observers register through SwitchLanguageObserver
 * and are told on each notifyObservers call, with a null data argument.
 */
package com.prinonia.mintbike.utils.language;

import java.util.Observable;

/**
 * 切换语言的被观察者（全应用一个，由MyApplication持有）
 */
public class SwitchLanguageObservable extends Observable {

    /**
     * Observable只在setChanged之后才通知，这里每次调用都通知所有观察者
     */
    @Override
    public void notifyObservers() {
        setChanged();
        super.notifyObservers();
    }
}
