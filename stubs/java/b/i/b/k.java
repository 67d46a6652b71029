/*
 * Stand-in for the runtime-permission helper's rationale answer: go on with the request, or
 * cancel it.
 */
package b.i.b;

public interface k {
    void a();

    void cancel();
}
