/*
 * A function of one argument, which may throw a checked exception undeclared.
 */
package unnamed;

public interface ArgFunction {
    Object apply(Object arg);
}
