/*
 * Always returns the shared empty CreationExtras, so ViewModel factories receive no extras from
 * these owners.
 */
package unnamed;

import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.viewmodel.CreationExtras;

/**
 * The extras the activities and fragments hand out from getDefaultViewModelCreationExtras.
 */
public class ViewModelExtrasFactory {
    public static CreationExtras create(HasDefaultViewModelProviderFactory owner) {
        return CreationExtras.Empty.INSTANCE;
    }
}
