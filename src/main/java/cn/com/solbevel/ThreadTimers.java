/*
 * Per-thread timer state: the stack of open timers, the top timer's start mark, and the thread's
 * timers by name and in creation order.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

class ThreadTimers implements Serializable
{
    ScopedTimer[] stack = new ScopedTimer[8];
    int depth = -1;
    long lastStart;
    final ConcurrentHashMap<String, ScopedTimer> timersByName = new ConcurrentHashMap<String, ScopedTimer>();
    final ArrayList<ScopedTimer> allTimers = new ArrayList<ScopedTimer>();
}
