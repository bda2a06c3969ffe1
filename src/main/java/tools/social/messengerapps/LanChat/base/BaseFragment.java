/*
 * Base fragment whose view comes from inflating the layout id a subclass returns from getLayoutId,
 * without attaching it to the container. A subclass that overrides registerEvent to return true is
 * registered with the default EventBus in onStart and unregistered in onStop, so it receives
 * events only while started.
 */
package tools.social.messengerapps.LanChat.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;

/**
 * @Description Fragment基类
 */
public abstract class BaseFragment extends Fragment {

    protected EventBus eventBus;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (registerEvent()) {
            eventBus = EventBus.getDefault();
            eventBus.register(this);
        }
    }

    /**
     * Both onStart and onStop read this, so it should return the same value each time.
     */
    protected boolean registerEvent() {
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (registerEvent()) {
            eventBus.unregister(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    protected abstract int getLayoutId();

}
