/*
 * Stand-in for the runtime-permission helper's result listener (no served version of the
 * helper has the API the app calls). Called members only.
 */
package b.i.b;

import java.util.List;

public interface f_2 {
    /** All asked permissions granted. */
    void a(int requestCode, List<String> grantedPermissions);

    /** At least one asked permission denied. */
    void b(int requestCode, List<String> deniedPermissions);
}
