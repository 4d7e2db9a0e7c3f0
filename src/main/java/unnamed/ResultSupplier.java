/*
 * A task with a result, which may throw a checked exception undeclared.
 */
package unnamed;

public interface ResultSupplier {
    Object get();
}
