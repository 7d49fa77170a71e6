package androidx.databinding;

/**
 * Stand-in for the component interface that the data-binding build step generates
 * (androidx.databinding.DataBindingComponent). It would give access to instance binding adapters;
 * the app's are all static, so it has no members.
 */
public interface DataBindingComponent {
}
