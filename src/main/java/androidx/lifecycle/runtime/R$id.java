/*
 * Exposes a single static int view ID in this package's resource ID class.
 */
package androidx.lifecycle.runtime;

public abstract class R$id {
    public static int view_tree_lifecycle_owner = 2131297092;
}
