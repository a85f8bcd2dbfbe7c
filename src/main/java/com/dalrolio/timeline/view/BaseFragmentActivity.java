/*
 * Hosts one fragment picked by class name from the launch extras. The static show overloads put
 * that class name and the caller's arguments into one extras bundle and start this activity.
 * onCreate reads the name back, builds the fragment with the whole bundle as its arguments and
 * puts it into the layout's content container. Activity results are passed on to that fragment.
 */
package com.dalrolio.timeline.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.dalrolio.timeline.R;

public class BaseFragmentActivity extends FragmentActivity {

    /**
     * Shares the extras bundle with the fragment's arguments, so an argument stored under this key
     * replaces the class name.
     */
    public static final String FRAGMENT_CLASSNAME = "fragment_class_name";

    private String fragmentClassName;
    private Fragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_layout);
        // Clears the window background, so only the layout draws behind the fragment.
        getWindow().setBackgroundDrawable(null);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fragmentClassName = extras.getString(FRAGMENT_CLASSNAME);
            // Without a class name, the empty layout is shown and no fragment is created.
            if (fragmentClassName != null) {
                // The fragment gets every extra as its arguments, including the class-name entry.
                fragment = Fragment.instantiate(this, fragmentClassName, extras);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_content, fragment);
                ft.commit();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(fragment != null){
            // Passes each result to the hosted fragment, so a fragment whose request went through
            // this activity still receives it.
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public Fragment getFragment(){
        return fragment;
    }

    public static void show(Context context, String fragmentClassName) {
        show(context, fragmentClassName, null, 0);
    }

    public static void show(Context context, String fragmentClassName, Bundle arguments) {
        show(context, fragmentClassName, arguments, 0);
    }

    /**
     * The arguments are copied in after the class name, so a same-key entry in them wins. A flag
     * value of 0 means no flags are added.
     */
    public static void show(Context context, String fragmentClassName, Bundle arguments, int extraFlags) {
        Intent intent = new Intent(context, BaseFragmentActivity.class);
        if (fragmentClassName != null) {
            intent.putExtra(FRAGMENT_CLASSNAME, fragmentClassName);
        }
        if (arguments != null) {
            intent.putExtras(arguments);
        }
        show(context, intent.getExtras(), extraFlags);
    }

    /**
     * Uses the bundle as the intent's extras and adds extraFlags only when it is nonzero.
     */
    public static void show(Context context, Bundle arguments, int extraFlags) {
        Intent intent = new Intent(context, BaseFragmentActivity.class);
        intent.putExtras(arguments);
        if(extraFlags != 0) {
            intent.addFlags(extraFlags);
        }
        context.startActivity(intent);
    }
}
