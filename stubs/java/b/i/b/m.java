/*
 * Stand-in for the runtime-permission helper's rationale listener.
 */
package b.i.b;

public interface m {
    void a(int requestCode, k executor);
}
