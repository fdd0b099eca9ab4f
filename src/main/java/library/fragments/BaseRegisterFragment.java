package library.fragments;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.a.a.p;

import library.MainDrawerActivity;
import library.RegisterActivity;
import library.network.ApiCallback;

/**
 * Classe base para os fragments da activity RegisterActivity
 */
public abstract class BaseRegisterFragment extends android.support.v4.app.j implements ComponentCallbacks2, View.OnClickListener, p.a_2, ApiCallback {

    /**
     * Assigned in a_, and null until then.
     */
    RegisterActivity activity;

    @Override
    public void a_(Bundle savedInstanceState) {
        super.a_(savedInstanceState);

        // Throws ClassCastException unless n() is a RegisterActivity.
        activity = (RegisterActivity) n();
    }

    abstract protected boolean validateInput();


    @Override
    public void onApiResponse(String response, int requestType) {

    }

    /**
     * Always returns true. Starts the main screen, then finishes the registration activity.
     */
    public boolean navigateToMain() {
        activity.startActivity(new Intent(activity, MainDrawerActivity.class));
        activity.finish();
        return true;
    }

    @Override
    public void z() {
        super.z();
    }

    @Override
    public void onTrimMemory(int level) {
        // Fora do nivel de interface oculta (20), sugere a coleta de lixo
        if (level == TRIM_MEMORY_RUNNING_LOW || level == TRIM_MEMORY_RUNNING_MODERATE
                || level == TRIM_MEMORY_RUNNING_CRITICAL || level != TRIM_MEMORY_UI_HIDDEN) {
            System.gc();
            Runtime.getRuntime().gc();
        }
    }
}
