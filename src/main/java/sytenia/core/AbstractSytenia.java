package sytenia.core;

import org.sytenia.robot.impl.SyteniaImpl;

public abstract class AbstractSytenia extends SyteniaImpl {
    protected AbstractSytenia(String name, int mask) {
        super(name, mask);
    }

    /**
     * Called by the owning robot before the sytenia is added to it.
     */
    protected abstract void createModel();
}
