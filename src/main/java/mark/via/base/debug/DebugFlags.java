/*
 * One public, mutable switch for debug behaviour, which starts out false.
 */
package mark.via.base.debug;

/**
 * Debug behaviour; off in this build.
 */
public class DebugFlags {

    public static boolean enabled = false;

}
