/*
 * Events that can trigger a report, each paired with its default dereference kind.
 */
package cn.com.solbevel;

enum StateEvent {
  ASSIGN(DerefKind.DEREF_CHECK),
  COMPARE(DerefKind.DEREF_CHECK),
  DEREF(DerefKind.CHECK_DEREF);

  final DerefKind check;

  StateEvent(DerefKind check) {
    this.check = check;
  }
}
