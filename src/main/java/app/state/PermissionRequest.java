/*
 * Marks a method at runtime with a requestCode and a permissionResult flag, so reflection can find
 * and read both values while the app runs.
 */
package app.state;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface PermissionRequest {
    int requestCode();
    boolean permissionResult();
}
