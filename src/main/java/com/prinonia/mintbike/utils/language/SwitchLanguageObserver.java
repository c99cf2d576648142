/*
 * Adapts java.util.Observer to a one-method callback: registration happens in the constructor, and
 * each update runs the callback only if one has been set.
 */
package com.prinonia.mintbike.utils.language;

import java.util.Observable;
import java.util.Observer;

/**
 * 切换语言的观察者，创建时注册到被观察者上；不用时由界面调用deleteObserver移除
 */
public class SwitchLanguageObserver implements Observer {

    private ObserverChange observerChange;

    public SwitchLanguageObserver(SwitchLanguageObservable observable) {
        // From here the observable holds this object until deleteObserver is called.
        observable.addObserver(this);
    }

    public void setOnObserverChange(ObserverChange observerChange) {
        this.observerChange = observerChange;
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observerChange != null) {
            observerChange.observerChange();
        }
    }

    public interface ObserverChange {
        void observerChange();
    }
}
