package tools.social.messengerapps.LanChat.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;

import java.util.Objects;

import tools.social.messengerapps.R;

/**
 * A fragment whose layout holds a Toolbar with id toolbar: title, optional back arrow and menu.
 */
public abstract class ToolbarFragment extends BaseFragment {

    private Toolbar toolbar;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getTitle());
        if (hasBackButton()) {
            toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Objects.requireNonNull(getActivity()).onBackPressed();
                }
            });
        }
        if (hasMenu()) {
            toolbar.inflateMenu(getMenuId());
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    protected String getTitle() {
        return getString(R.string.app_name);
    }

    protected boolean hasBackButton() {
        return false;
    }

    protected boolean hasMenu() {
        return false;
    }

    protected int getMenuId() {
        return 0;
    }
}
