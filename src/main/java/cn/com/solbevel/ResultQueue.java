/*
 * Declares three ways to obtain a ManagedResource result: take, poll with a timeout, and tryTake,
 * which alone declares no InterruptedException.
 */
package cn.com.solbevel;

public interface ResultQueue<R> {

    public ManagedResource<R> take() throws InterruptedException;

    public ManagedResource<R> poll(long timeout) throws InterruptedException;

    public ManagedResource<R> tryTake();

}
