/*
 * An empty final class whose private constructor keeps any other code from creating an instance.
 */
package android;

public final class UnusedStubGC
{
    private UnusedStubGC ()
    {
    }
}
