/*
 * Declares an empty final class with no fields or methods.
 */
package app.norvaren.mobile;

public final class TalunIntentPluginKt {
}
