/*
 * Carries a matched FlowState out of a visitor walk; fillInStackTrace returns this, so throwing it
 * records no stack trace.
 */
package cn.com.solbevel;

class MatchFoundException extends RuntimeException {
    private final FlowState result;

    MatchFoundException(FlowState result) {
        this.result = result;
    }

    public FlowState getResult() {
        return result;
    }

    @Override
    public synchronized Throwable fillInStackTrace() {
        return this;
    }
}
