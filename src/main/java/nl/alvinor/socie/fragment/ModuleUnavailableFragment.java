/*
 * Shows a placeholder screen for a module that cannot be opened. Its toolbar takes the module's
 * name when the "module" argument holds a serialized Module, and otherwise keeps the title from
 * ToolbarHelper.init.
 */
package nl.alvinor.socie.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ToolbarHelper;

public class ModuleUnavailableFragment extends Fragment {

    public ModuleUnavailableFragment() {
        super(R.layout.module_unavailable_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar);

        nl.alvinor.socie.model.modules.Module module = null;

        // With no arguments or no "module" key, module stays null and the default toolbar title is
        // left in place.
        if (getArguments() != null && getArguments().containsKey("module"))
            module = (nl.alvinor.socie.model.modules.Module) getArguments().getSerializable("module");
        if (module != null)
            toolbar.setTitle(module.getName());
    }

}
