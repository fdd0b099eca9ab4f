/*
 * Base for the register-flow fragments. onCreate stores the host RegisterActivity in activity,
 * which subclasses then use for views, requests and navigation. It provides no-op onApiResponse
 * and onResume, an abstract validateInput, navigateToMain for leaving the flow, and a memory-trim
 * handler that only suggests garbage collection.
 */
package library.fragments;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;

import library.MainDrawerActivity;
import library.RegisterActivity;
import library.network.ApiCallback;

/**
 * Classe base para os fragments da activity RegisterActivity
 */
public abstract class BaseRegisterFragment extends android.support.v4.app.Fragment implements ComponentCallbacks2, View.OnClickListener, Response.ErrorListener, ApiCallback {

    /**
     * Null until onCreate runs.
     */
    RegisterActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Throws ClassCastException unless getActivity() is a RegisterActivity.
        activity = (RegisterActivity) getActivity();
    }

    abstract protected boolean validateInput();


    @Override
    public void onApiResponse(String response, int requestType) {

    }

    /**
     * Starts MainDrawerActivity, finishes the register activity, and always returns true. Needs
     * activity to have been set by onCreate.
     */
    public boolean navigateToMain() {
        activity.startActivity(new Intent(activity, MainDrawerActivity.class));
        activity.finish();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onTrimMemory(int level) {
        // Fora do nivel de interface oculta (20), sugere a coleta de lixo
        if (level == TRIM_MEMORY_RUNNING_LOW || level == TRIM_MEMORY_RUNNING_MODERATE
                || level == TRIM_MEMORY_RUNNING_CRITICAL || level != TRIM_MEMORY_UI_HIDDEN) {
            // Every level except TRIM_MEMORY_UI_HIDDEN gets here, since the last test already
            // covers the three named levels.
            System.gc();
            Runtime.getRuntime().gc();
        }
    }
}
