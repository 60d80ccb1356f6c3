/*
 * Stand-in for androidx.databinding.DataBindingComponent, which a data-binding build generates:
 * the project declares no binding adapters, so it has no members.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
