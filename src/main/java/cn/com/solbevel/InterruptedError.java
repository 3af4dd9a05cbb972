/*
 * Unchecked error for an interrupted thread; both constructors set the current thread's interrupt
 * flag again, so code further up can still see the interrupt.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

/**
 * 代码执行时抛出的异常中断信息
 */
public class InterruptedError extends Error {
    public InterruptedError() {
        Thread.currentThread().interrupt();
    }

    public InterruptedError(@NotNull InterruptedException interruptedException) {
        super(interruptedException);
        Thread.currentThread().interrupt();
    }
}
