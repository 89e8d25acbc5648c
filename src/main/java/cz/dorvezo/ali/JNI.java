package cz.dorvezo.ali;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks members that the native library reads, writes or calls; keep their names and signatures.
 */
@Retention(RetentionPolicy.CLASS)
public @interface JNI {
}
