package cz.dorvezo.ali;

/**
 * Base of objects backed by a native counterpart, whose address the native side keeps here.
 */
public class Pointer {
    @JNI
    protected long mPointer;
}
