/*
 * Empty common base for the task kinds returned by getKind, such as ScopeTaskType and
 * ParamTaskType.
 */
package cn.com.solbevel;

public abstract class TaskType {
}
