// Stand-in name for the support library's Fragment (served by com.android.support:support-fragment):
// the framework's lifecycle calls reach the letter-named overrides, and the letter getters hand on
// to the real ones.
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class j extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a_(savedInstanceState);
    }

    /** onCreate */
    public void a_(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    /** onCreateView */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        d(savedInstanceState);
    }

    /** onActivityCreated */
    public void d(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
        super.onStart();
        e();
    }

    /** onStart */
    public void e() {
    }

    @Override
    public void onResume() {
        super.onResume();
        z();
    }

    /** onResume */
    public void z() {
    }

    @Override
    public void onPause() {
        super.onPause();
        A();
    }

    /** onPause */
    public void A() {
    }

    @Override
    public void onStop() {
        super.onStop();
        f();
    }

    /** onStop */
    public void f() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        g();
    }

    /** onDestroyView */
    public void g() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        B();
    }

    /** onDestroy */
    public void B() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        a(requestCode, resultCode, data);
    }

    /** onActivityResult */
    public void a(int requestCode, int resultCode, Intent data) {
    }

    /** getActivity */
    public final FragmentActivity n() {
        return getActivity();
    }

    /** getContext */
    public final Context l() {
        return getContext();
    }

    /** getResources */
    public final Resources o() {
        return getResources();
    }

    /** getString */
    public final String a(int resId) {
        return getString(resId);
    }

    /** getArguments */
    public final Bundle j() {
        return getArguments();
    }

    /** setArguments */
    public void g(Bundle args) {
        setArguments(args);
    }

    /** startActivity */
    public void a(Intent intent) {
        startActivity(intent);
    }

    /** isVisible */
    public final boolean s() {
        return isVisible();
    }

    /** isAdded */
    public final boolean v() {
        return isAdded();
    }

    /** getView */
    public View y() {
        return getView();
    }

    /** getFragmentManager */
    public final FragmentManager p() {
        return getFragmentManager();
    }
}
