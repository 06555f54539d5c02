// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.style.expressions.Expression: an operator and
// its arguments, kept but never evaluated.
package com.mapbox.mapboxsdk.style.expressions;

public class Expression {

    private final String operator;
    private final Object[] arguments;

    Expression(String operator, Object... arguments) {
        this.operator = operator;
        this.arguments = arguments;
    }

    public static Expression literal(Object value) {
        return new Expression("literal", value);
    }

    /**
     * The key stays a plain string here, while the SDK wraps it in literal(key), as it does for
     * has(String), so get("k") and get(literal("k")) build different trees here but the same one
     * there.
     */
    public static Expression get(String key) {
        return new Expression("get", key);
    }

    public static Expression get(Expression key) {
        return new Expression("get", key);
    }

    public static Expression has(String key) {
        return new Expression("has", key);
    }

    public static Expression all(Expression... input) {
        return new Expression("all", (Object[]) input);
    }

    public static Expression gte(Expression left, Expression right) {
        return new Expression(">=", left, right);
    }

    public static Expression lt(Expression left, Expression right) {
        return new Expression("<", left, right);
    }

    public static Expression neq(Expression left, Expression right) {
        return new Expression("!=", left, right);
    }

    public static Expression max(Expression... numbers) {
        return new Expression("max", (Object[]) numbers);
    }

    public static Expression accumulated() {
        return new Expression("accumulated");
    }

    public static Expression toNumber(Expression input) {
        return new Expression("to-number", input);
    }

    public static Expression toString(Expression input) {
        return new Expression("to-string", input);
    }
}
