/*
 * Carries a value, a list of error messages, or both, built only through four factories. ok and of
 * require a non-null value, while error and errors leave the value null. hasErrors depends only on
 * whether the error list is non-empty, so a result from of can hold a value along with errors. The
 * list passed to of or errors is stored as given, not copied.
 */
package cn.com.solbevel;

import java.util.Collections;
import java.util.List;

import java.util.Objects;

public class Result<T>
{
    public final T value;
    private final List<String> errorList;

    private Result(T aResult, List<String> errors) {
        // Checked only when assertions are enabled; the public factories enforce it with
        // requireNonNull.
        assert (errors != null);
        value = aResult;
        errorList = errors;
    }


    public static <T> Result<T> of(T result, List<String> errors) {
        Objects.requireNonNull(result, "result");
        Objects.requireNonNull(errors, "errors");
        return new Result<>(result, errors);
    }

    public static <T> Result<T> ok(T result) {
        Objects.requireNonNull(result, "result");
        // Shares the immutable empty list, so hasErrors is false.
        return new Result<>(result, Collections.emptyList());
    }

    public static <T> Result<T> error(String errorMessage) {
        Objects.requireNonNull((Object) errorMessage, "error");
        // A one-element immutable list, so the result always reports errors.
        return new Result<>(null, Collections.singletonList(errorMessage));
    }

    public static <T> Result<T> errors(List<String> messages) {
        Objects.requireNonNull(messages, "errors");
        // An empty list gives a result with a null value and no errors.
        return new Result<>(null, messages);
    }


    public boolean hasErrors() {
        return !errorList.isEmpty();
    }

    public Iterable<String> getErrors() {
        // Returns the stored list itself, typed only as Iterable.
        return errorList;
    }

    /**
     * Wraps each message in the two strings. Example: errors [a, b] with "- " and "\n" give "-
     * a\n- b\n"; no errors give an empty string.
     */
    public String joinErrors(String lineFrontFix, String lineEndFix) {
        StringBuilder errorTrace = new StringBuilder();
        for (String anError : errorList) {
            errorTrace.append(lineFrontFix);
            errorTrace.append(anError);
            errorTrace.append(lineEndFix);
        }
        return errorTrace.toString();
    }
}
